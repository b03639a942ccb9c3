/*
 * Starts the app. onCreate backs Repo with a private SharedPreferences file named settings, then
 * launches the remote config fetch in the background and keeps it in config. Repo.init runs before
 * the fetch is launched. The fetch's log line reads the server from Repo.prefs after the fetch
 * finishes.
 */
package com.jalvaza.tv

import android.app.Activity
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import com.jalvaza.tv.data.KeyValue
import com.jalvaza.tv.data.Repo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/** The start: builds Repo's settings on SharedPreferences and fetches the remote config. */
class MainActivity : Activity() {
    /** The remote config fetch that onCreate starts off the main thread. */
    lateinit var config: Deferred<Result<Unit>>
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sp = getSharedPreferences("settings", MODE_PRIVATE)
        // Repo.init receives a lambda that builds the store, not a store that is already built.
        Repo.init { SharedPrefsStore(sp) }
        config = CoroutineScope(Dispatchers.IO).async {
            Repo.fetchRemoteConfig().also { Log.i("MainActivity", "remote config: $it, server: ${Repo.prefs.server}") }
        }
    }
}

/** [KeyValue] on SharedPreferences. */
class SharedPrefsStore(private val sp: SharedPreferences) : KeyValue {
    override fun getString(key: String): String? = sp.getString(key, null)
    override fun putString(key: String, value: String?) {
        // A null value removes the key. apply updates memory at once and writes to disk in the
        // background.
        sp.edit().apply { if (value == null) remove(key) else putString(key, value) }.apply()
    }
}
