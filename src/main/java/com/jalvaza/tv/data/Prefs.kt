/*
 * Keeps the app's settings, favourites and watch history as strings in a KeyValue store. Each
 * plain setting takes one key, and the delegated settings are named after their property.
 * Favourites and history are JSON arrays of id and item objects, stored under fav_ or hist_
 * followed by the kind. Each update reads the whole array, changes it and writes it back whole.
 */
package com.jalvaza.tv.data

import org.json.JSONArray
import org.json.JSONObject
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A string store; a null value removes the key. */
interface KeyValue {
    fun getString(key: String): String?
    fun putString(key: String, value: String?)
}

/** The app's settings, favourites and watch history, all kept in [store]. */
class Prefs(private val store: KeyValue) {
    var server: String
        get() = store.getString("server") ?: ""
        set(v) = store.putString("server", v)
    /**
     * A LinkedHashSet keeps the stored order of the hosts. A missing key gives an empty set.
     */
    var officialHosts: Set<String>
        get() = store.getString("hosts")?.let { s -> JSONArray(s).let { a -> (0 until a.length()).mapTo(LinkedHashSet()) { a.getString(it) } } } ?: emptySet()
        set(v) = store.putString("hosts", JSONArray(v).toString())
    /**
     * The text delegate stores this value under its property name, username, so renaming the
     * property moves it to a new key.
     */
    var username by text()
    var password by text()
    /**
     * Only the exact text true reads as on; a missing key reads as off.
     */
    var showAdult: Boolean
        get() = store.getString("show_adult") == "true"
        set(v) = store.putString("show_adult", v.toString())
    var latestVersion by text()
    var apkUrl by text()
    var windowsUrl by text()
    var tmdbKey by text()
    var traktKey by text()
    var tmdbRegion by text()
    var categoryGroups by text()

    private fun text() = object : ReadWriteProperty<Prefs, String?> {
        override fun getValue(thisRef: Prefs, property: KProperty<*>) = store.getString(property.name)
        override fun setValue(thisRef: Prefs, property: KProperty<*>, value: String?) = store.putString(property.name, value)
    }

    // A list of (id, encoded item) pairs, kept as a JSON array of objects.
    private fun entries(key: String): List<Pair<String, String>> {
        // A missing key gives an empty list. Text that is not a JSON array of such objects throws
        // JSONException.
        val a = JSONArray(store.getString(key) ?: return emptyList())
        return (0 until a.length()).map { a.getJSONObject(it).let { o -> o.getString("id") to o.getString("item") } }
    }

    private fun save(key: String, list: List<Pair<String, String>>) =
        store.putString(key, JSONArray(list.map { JSONObject().put("id", it.first).put("item", it.second) }).toString())

    fun favoriteIds(kind: String): Set<String> = entries("fav_$kind").mapTo(HashSet()) { it.first }
    fun favoriteItems(kind: String): List<String> = entries("fav_$kind").map { it.second }

    /** Adds or removes the item; true when it is now a favourite. */
    fun toggleFavorite(kind: String, id: String, encoded: String): Boolean {
        val list = entries("fav_$kind")
        val on = list.none { it.first == id }
        // A new favourite goes to the end of the list; removing one drops every entry with that
        // id.
        save("fav_$kind", if (on) list + (id to encoded) else list.filter { it.first != id })
        return on
    }

    /** Newest first. */
    fun history(kind: String): List<String> = entries("hist_$kind").map { it.second }

    /**
     * The id moves to the front and its old entry is removed, then the list is cut to HISTORY_CAP.
     * For example, pushing b onto [a, b, c] gives [b, a, c].
     */
    fun pushHistory(kind: String, id: String, encoded: String) =
        save("hist_$kind", (listOf(id to encoded) + entries("hist_$kind").filter { it.first != id }).take(HISTORY_CAP))

    /**
     * Null removes both keys; server and the other settings stay.
     */
    fun signOut() { username = null; password = null }

    companion object { const val HISTORY_CAP = 50 }
}
