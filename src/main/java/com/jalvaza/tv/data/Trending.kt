/*
 * Fetches ranked TMDB ids from Trakt and TMDB and returns them as rows, each a title paired with
 * ids in the service's order. A blank key skips the request. Any failure, from the connection
 * through a non-2xx status to parsing, yields an empty list instead of an exception.
 */
package com.jalvaza.tv.data

import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

/** Trakt's trending list as one row of TMDB ids; type is "tv" or "movie". A blank key asks nothing. */
object Trakt {
    fun rows(type: String, key: String): List<Pair<String, List<String>>> {
        if (key.isBlank()) return emptyList()
        // kind appears in the path, as shows or movies, and is also the key of each element's
        // inner object.
        val kind = if (type == "tv") "show" else "movie"
        return runCatching {
            val a = JSONArray(Http.get("https://api.trakt.tv/${kind}s/trending", 10_000,
                mapOf("trakt-api-key" to key, "trakt-api-version" to "2", "Content-Type" to "application/json")))
            val ids = (0 until a.length()).mapNotNull { i ->
                a.optJSONObject(i)?.optJSONObject(kind)?.optJSONObject("ids")?.optString("tmdb")?.takeIf { it.isNotBlank() && it != "null" }
            }
            listOf("Trending now" to ids)
        }.getOrDefault(emptyList())
    }
}

/** TMDB's trending row, then its popular row for [region]. A blank key asks nothing. */
object Tmdb {
    fun rows(type: String, key: String, region: String): List<Pair<String, List<String>>> {
        if (key.isBlank()) return emptyList()
        val k = URLEncoder.encode(key, "UTF-8")
        // Both requests share one runCatching, so if the popular request fails the trending row is
        // lost too.
        return runCatching {
            listOf(
                "Trending this week" to ids("https://api.themoviedb.org/3/trending/$type/week?api_key=$k"),
                "Popular in $region" to ids("https://api.themoviedb.org/3/$type/popular?api_key=$k&region=" + URLEncoder.encode(region, "UTF-8")),
            )
        }.getOrDefault(emptyList())
    }

    private fun ids(url: String): List<String> {
        val results = JSONObject(Http.get(url, 10_000)).optJSONArray("results") ?: JSONArray()
        // optString gives a numeric id as its text.
        return (0 until results.length()).mapNotNull { results.optJSONObject(it)?.optString("id")?.takeIf { id -> id.isNotBlank() } }
    }
}
