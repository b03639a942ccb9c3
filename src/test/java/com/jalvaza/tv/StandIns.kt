/*
 * Runs the Python server that the app tests talk to. The server reads its data from copies of the
 * catalogue and config, and edited lets a test rewrite one of those copies for the length of a
 * block. Within a JVM, start runs once, guarded by a system property, and a shutdown hook kills
 * the process when the JVM exits.
 */
package com.jalvaza.tv

import java.io.File

/**
 * Starts stubs/standins.py once per test JVM, on copies of the catalogue and the config in
 * target/stubs that a test may rewrite; the stand-ins read them again at each request.
 */
object StandIns {
    val catalogue = File("target/stubs/catalogue.json")
    val config = File("target/stubs/config.json")

    fun start() {
        // A system property, not a field, marks the server as up, and it is set only after the
        // ready line. So every test class in the JVM sees it, and a failed start is tried again by
        // the next class.
        if (System.getProperty("standins") != null) return
        // Copying the files over on each start discards any edits a crashed test left behind.
        File("stubs/catalogue.json").copyTo(catalogue, overwrite = true)
        File("stubs/config.json").copyTo(config, overwrite = true)
        val p = ProcessBuilder("python3", "stubs/standins.py", catalogue.path, config.path, "target/stubs/cert.pem", "target/stubs/key.pem")
            .redirectError(ProcessBuilder.Redirect.INHERIT).start()
        // Blocks until the script prints its first line; any other line, or the end of the stream,
        // fails with IllegalStateException.
        check(p.inputStream.bufferedReader().readLine() == "stand-ins ready") { "the stand-ins did not start" }
        System.setProperty("standins", "up")
        Runtime.getRuntime().addShutdownHook(Thread { p.destroy() })
    }

    /** Runs [block] with [file] rewritten by [edit], then puts the file back. */
    fun <T> edited(file: File, edit: (String) -> String, block: () -> T): T {
        val original = file.readText()
        file.writeText(edit(original))
        // The finally puts the original text back even when block throws, so a failing test can't
        // leave the file edited.
        try { return block() } finally { file.writeText(original) }
    }
}
