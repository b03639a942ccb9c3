/*
 * Performs blocking HTTP GET requests and reads JSON array bodies one object at a time. get uses a
 * 15 second timeout by default and stream uses 60 seconds. Both go through open, which sets the
 * timeouts and headers and waits for the status. On a 2xx status open returns a buffered reader of
 * the body, and use closes that reader when the caller is done. JsonStream takes such a reader and
 * calls back once for each array element that is an object.
 */
package com.jalvaza.tv.data

import android.util.JsonReader
import android.util.JsonToken
import java.io.IOException
import java.io.Reader
import java.net.HttpURLConnection
import java.net.URL

/** A status outside 2xx. */
class HttpStatusException(val code: Int) : IOException("HTTP $code")

object Http {
    /** The body of a GET; a status outside 2xx throws [HttpStatusException]. */
    fun get(url: String, timeoutMs: Int = 15_000, headers: Map<String, String> = emptyMap()): String =
        open(url, timeoutMs, headers).use { it.readText() }

    /** Hands the body of a GET to [read] as it arrives. */
    fun stream(url: String, read: (Reader) -> Unit) = open(url, 60_000, emptyMap()).use(read)

    private fun open(url: String, timeoutMs: Int, headers: Map<String, String>): Reader {
        val c = URL(url).openConnection() as HttpURLConnection
        c.connectTimeout = timeoutMs
        c.readTimeout = timeoutMs
        headers.forEach { (k, v) -> c.setRequestProperty(k, v) }
        // Reading responseCode sends the request and waits for the status, so every header must be
        // set before this line.
        val code = c.responseCode
        // A 404, for example, disconnects and throws HttpStatusException(404), whose message is
        // HTTP 404.
        if (code !in 200..299) { c.disconnect(); throw HttpStatusException(code) }
        return c.inputStream.bufferedReader()
    }
}

/**
 * Reads a top-level JSON array of objects one object at a time, keeping only [keys]. Values are
 * kept as text, so quoted and unquoted numbers read alike; a body that is not an array gives none.
 */
class JsonStream(private val reader: Reader, private val keys: Set<String>) {
    class Obj(private val values: Map<String, String>) {
        fun optString(key: String): String = values[key] ?: ""
    }

    fun forEachObject(each: (Obj) -> Unit) {
        val r = JsonReader(reader)
        // An empty body makes peek throw. runCatching turns that into the same early return as an
        // object body or any other non-array body.
        if (runCatching { r.peek() }.getOrNull() != JsonToken.BEGIN_ARRAY) return
        r.beginArray()
        while (r.hasNext()) {
            if (r.peek() != JsonToken.BEGIN_OBJECT) { r.skipValue(); continue }
            val values = HashMap<String, String>()
            r.beginObject()
            while (r.hasNext()) {
                val name = r.nextName()
                when {
                    name !in keys -> r.skipValue()
                    r.peek() == JsonToken.BOOLEAN -> values[name] = r.nextBoolean().toString()
                    // nextString returns a number as its literal text, so 7 and "7" both store
                    // "7". Nulls, arrays and nested objects fall through, and optString later
                    // reads them as "".
                    r.peek() == JsonToken.STRING || r.peek() == JsonToken.NUMBER -> values[name] = r.nextString()
                    else -> r.skipValue()
                }
            }
            r.endObject()
            each(Obj(values))
        }
    }
}
