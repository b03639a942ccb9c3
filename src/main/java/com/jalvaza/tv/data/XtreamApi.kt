/*
 * Wraps one Xtream Codes panel. It builds player_api query URLs that carry the credentials and
 * turns the JSON replies into account, category, live, VOD, series and episode models. Small
 * replies are read whole with org.json. The large stream lists are read through Http.stream and
 * JsonStream, which keep only the fields in the companion key sets before the matching parse
 * function maps each object. Playback URLs are plain strings that put base, username and password
 * in the path, and no request is made to build them.
 */
package com.jalvaza.tv.data

import android.util.Base64
import java.net.URL
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

/**
 * Client for the Xtream Codes player_api. Numeric JSON fields are read as
 * strings, since panels may return them quoted ("stream_id":"317593").
 */
class XtreamApi(server: String, val username: String, val password: String) {

    val base = server.trim().trimEnd('/')

    /**
     * Only username and password are URL-encoded here. The action is inserted as given, and extra
     * must already start with "&" and be encoded. With no action, the bare URL returns the
     * user_info reply that login reads.
     */
    private fun api(action: String? = null, extra: String = ""): String {
        val u = URLEncoder.encode(username, "UTF-8")
        val pass = URLEncoder.encode(password, "UTF-8")
        val act = if (action != null) "&action=$action" else ""
        return "$base/player_api.php?username=$u&password=$pass$act$extra"
    }

    /**
     * A body that does not start with "[" gives an empty array, so an object or error text from
     * the panel becomes an empty category list instead of an exception.
     */
    private fun arr(text: String): JSONArray {
        val trimmed = text.trim()
        return if (trimmed.startsWith("[")) JSONArray(trimmed) else JSONArray()
    }

    private fun categories(action: String): List<Category> =
        objects(arr(Http.get(api(action))))
            .map { Category(it.optString("category_id"), it.optString("category_name").trim()) }

    /**
     * Elements that are not JSON objects are skipped, because optJSONObject returns null for them.
     */
    private fun objects(arr: JSONArray): List<JSONObject> = (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }

    /**
     * Streams a player_api response and keeps only the fields listed in [keys],
     * mapping each object with [map] and dropping null results.
     */
    private fun <T> objects(url: String, keys: Set<String>, map: (JsonStream.Obj) -> T?): List<T> {
        // Items are added while the reply is still streaming. Only non-null results from map are
        // kept, and spare capacity is released before the list is returned.
        val out = ArrayList<T>()
        Http.stream(url) { reader ->
            JsonStream(reader, keys).forEachObject { obj -> map(obj)?.let(out::add) }
        }
        out.trimToSize()
        return out
    }

    // ---- auth ----

    /**
     * Authenticates against the panel. `whitelisted` is matched against the
     * panel's reported server url and the host of [base] to decide whether
     * the account bypass is enabled.
     */
    fun login(whitelisted: Set<String>): Account {
        // HTTP statuses 401 to 404 count as wrong credentials. Any other status error is rethrown
        // unchanged.
        val text = try {
            Http.get(api())
        } catch (e: HttpStatusException) {
            if (e.code in 401..404) throw AuthException(AuthException.Reason.WRONG_CREDENTIALS)
            throw e
        }
        // A body that is not JSON, or has no user_info object, is also reported as wrong
        // credentials.
        val user = runCatching { JSONObject(text) }.getOrNull()?.optJSONObject("user_info")
            ?: throw AuthException(AuthException.Reason.WRONG_CREDENTIALS)

        val auth = user.optString("auth")
        // A missing status counts as "Active".
        val status = user.optString("status", "Active")
        // Both a quoted "1" and a numeric value read as 1 by optInt pass the check, so the number
        // 1.0 is accepted through optInt.
        if (auth != "1" && user.optInt("auth", 0) != 1) {
            throw AuthException(AuthException.Reason.WRONG_CREDENTIALS)
        }
        // Only a status containing "Expired" is rejected here. Any other value, such as
        // "Disabled", is passed through into the Account.
        if (status.contains("Expired")) {
            throw AuthException(AuthException.Reason.EXPIRED)
        }

        // The text is parsed again to read server_info. A missing or unreadable server_info only
        // leaves reportedUrl empty.
        val server = runCatching { JSONObject(text).optJSONObject("server_info") }.getOrNull()
        val reportedUrl = server?.optString("url").orEmpty().trim()
        val baseHost = runCatching { URL(base).host }.getOrNull().orEmpty().trim()
        // exp is null when exp_date is absent or not a number, and maxConn falls back to 1. Bypass
        // is a substring test: the pattern "a.b:80" matches a base host of "a.b". Empty values are
        // skipped, because every pattern would contain an empty string.
        return Account(
            server = base,
            username = username,
            password = password,
            status = status,
            exp = user.optString("exp_date").toLongOrNull(),
            maxConn = user.optString("max_connections").toIntOrNull() ?: 1,
            activeCons = user.optString("active_cons").toIntOrNull() ?: 0,
            isTrial = user.optString("is_trial") == "1",
            bypassEnabled = whitelisted.any { pattern ->
                (reportedUrl.isNotEmpty() && pattern.contains(reportedUrl)) ||
                    (baseHost.isNotEmpty() && pattern.contains(baseHost))
            },
        )
    }

    // ---- live ----

    fun liveCategories() = categories("get_live_categories")

    /**
     * A null category fetches every live stream. Only LIVE_KEYS fields reach parseLive.
     */
    fun liveStreams(category: String? = null): List<Live> =
        objects(api("get_live_streams", catParam(category)), LIVE_KEYS, ::parseLive)

    /**
     * ext defaults to m3u8. The id is placed after the live, username and password path segments.
     */
    fun liveUrl(id: Int, ext: String = "m3u8") = "$base/live/$username/$password/$id.$ext"

    /**
     * The category id is encoded, and the leading "&" lets the result be passed as api's extra.
     */
    private fun catParam(category: String?) =
        if (category != null) "&category_id=" + URLEncoder.encode(category, "UTF-8") else ""

    /** get_short_epg: titles arrive base64-encoded. */
    fun shortEpg(id: Int, limit: Int = 2): List<EpgItem> {
        // limit is passed to the panel as given, so the number of listings returned is up to the
        // panel.
        val text = Http.get(api("get_short_epg", "&stream_id=$id&limit=$limit"))
        return objects(JSONObject(text).optJSONArray("epg_listings") ?: JSONArray()).mapNotNull {
            // A title that fails base64 decoding drops the whole entry. Missing or non-numeric
            // timestamps become 0.
            val title = runCatching { String(Base64.decode(it.optString("title"), Base64.DEFAULT)).trim() }.getOrNull()
                ?: return@mapNotNull null
            EpgItem(
                title = title,
                start = it.optString("start_timestamp").toLongOrNull() ?: 0,
                stop = it.optString("stop_timestamp").toLongOrNull() ?: 0,
            )
        }
    }

    // ---- VOD ----

    fun vodCategories() = categories("get_vod_categories")

    fun vodStreams(category: String? = null): List<Vod> =
        objects(api("get_vod_streams", catParam(category)), VOD_KEYS, ::parseVod)

    fun vodInfo(id: Int): VodInfo {
        val text = Http.get(api("get_vod_info", "&vod_id=$id"))
        // When info is absent, every field of the returned VodInfo is null.
        val info = JSONObject(text).optJSONObject("info") ?: JSONObject()
        return VodInfo(
            plot = info.optString("plot").ifBlank { info.optString("description") }.takeIf { it.isNotBlank() },
            cast = info.optString("cast").ifBlank { info.optString("actors") }.takeIf { it.isNotBlank() },
            genre = info.optString("genre").takeIf { it.isNotBlank() },
            year = info.optString("releasedate").take(4).ifBlank { info.optString("year") }.takeIf { it.isNotBlank() },
            duration = info.optString("duration").takeIf { it.isNotBlank() },
            backdrop = when (val b = info.opt("backdrop_path")) {
                is JSONArray -> b.optString(0)
                is String -> b
                else -> null
            }?.takeIf { it.isNotBlank() },
            rating = info.optString("rating").let { if (it.isNotBlank() && it != "0") it else null },
        )
    }

    /**
     * The container extension comes from the Vod, which parseVod defaults to mp4.
     */
    fun vodUrl(vod: Vod) = "$base/movie/$username/$password/${vod.id}.${vod.ext}"

    // ---- series ----

    fun seriesCategories() = categories("get_series_categories")

    fun series(category: String? = null): List<Series> =
        objects(api("get_series", catParam(category)), SERIES_KEYS, ::parseSeries)

    fun seriesInfo(id: Int): SeriesInfo {
        val text = Http.get(api("get_series_info", "&series_id=$id"))
        val root = JSONObject(text)
        val info = root.optJSONObject("info") ?: JSONObject()
        // A sorted map keeps the seasons in ascending numeric order, whatever order the panel
        // sends them in.
        val seasons = sortedMapOf<Int, List<Episode>>()

        // Episodes come either as an object keyed by season number or as a flat array. Any other
        // shape leaves seasons empty.
        when (val eps = root.opt("episodes")) {
            is JSONObject -> {
                // A season key whose value is not an array is skipped.
                for (season in eps.keys()) addSeason(seasons, season, eps.optJSONArray(season) ?: continue)
            }
            is JSONArray -> {
                // Some providers return episodes as a flat array; group by season.
                objects(eps).groupBy { it.optString("season") }
                    .forEach { (season, list) -> addSeason(seasons, season, JSONArray(list)) }
            }
        }

        return SeriesInfo(
            plot = info.optString("plot").takeIf { it.isNotBlank() },
            cast = info.optString("cast").takeIf { it.isNotBlank() },
            genre = info.optString("genre").takeIf { it.isNotBlank() },
            backdrop = when (val b = info.opt("backdrop_path")) {
                is JSONArray -> b.optString(0)
                is String -> b
                else -> null
            }?.takeIf { it.isNotBlank() },
            seasons = seasons,
        )
    }

    /**
     * A non-numeric season key drops that whole group. This includes flat-array episodes with no
     * season field, which are grouped under an empty key. A repeated season number replaces the
     * earlier list.
     */
    private fun addSeason(seasons: MutableMap<Int, List<Episode>>, season: String, arr: JSONArray) {
        val num = season.toIntOrNull() ?: return
        seasons[num] = objects(arr).mapNotNull { e ->
            val id = e.optString("id").ifBlank { return@mapNotNull null }
            val info = e.optJSONObject("info")
            Episode(
                id = id,
                title = episodeTitle(e.optString("title")),
                season = e.optString("season").toIntOrNull() ?: num,
                num = e.optString("episode_num").toIntOrNull() ?: 0,
                ext = e.optString("container_extension").ifBlank { "mp4" },
                plot = info?.optString("plot")?.takeIf { it.isNotBlank() },
                img = info?.optString("movie_image")?.takeIf { it.isNotBlank() },
            )
        }.sortedBy { it.num }
    }

    /**
     * Built the same way as vodUrl, under the series path segment.
     */
    fun episodeUrl(ep: Episode) = "$base/series/$username/$password/${ep.id}.${ep.ext}"

    companion object {
        /**
         * Fields not listed in a key set are discarded while streaming. A parse function that
         * reads an unlisted field would always see it as absent.
         */
        private val LIVE_KEYS = setOf("stream_id", "name", "stream_icon", "category_id", "num", "is_adult")
        private val VOD_KEYS = setOf("stream_id", "name", "stream_icon", "category_id", "container_extension", "rating", "is_adult", "tmdb", "added")
        private val SERIES_KEYS = setOf("series_id", "name", "cover", "category_id", "plot", "rating", "releaseDate", "year", "tmdb", "last_modified")

        private fun parseLive(o: JsonStream.Obj): Live? {
            // A non-integer id makes the parser return null, which drops that item from the list.
            val id = o.optString("stream_id").toIntOrNull() ?: return null
            return Live(
                id = id,
                name = cleanName(o.optString("name")),
                icon = o.optString("stream_icon").takeIf { it.isNotBlank() },
                categoryId = o.optString("category_id"),
                num = o.optString("num").toIntOrNull() ?: 0,
                isAdult = o.optString("is_adult") == "1",
            )
        }

        private fun parseVod(o: JsonStream.Obj): Vod? {
            val id = o.optString("stream_id").toIntOrNull() ?: return null
            return Vod(
                id = id,
                name = cleanTitle(o.optString("name")),
                icon = o.optString("stream_icon").takeIf { it.isNotBlank() },
                categoryId = o.optString("category_id"),
                ext = o.optString("container_extension").ifBlank { "mp4" },
                rating = o.optString("rating").let { if (it.isNotBlank() && it != "0") it else null },
                isAdult = o.optString("is_adult") == "1",
                tmdb = o.optString("tmdb").takeIf { it.isNotBlank() && it != "0" && it != "null" },
                added = o.optString("added").toLongOrNull() ?: 0,
                raw = o.optString("name"),
            )
        }

        private fun parseSeries(o: JsonStream.Obj): Series? {
            val id = o.optString("series_id").toIntOrNull() ?: return null
            return Series(
                id = id,
                name = cleanTitle(o.optString("name")),
                icon = o.optString("cover").takeIf { it.isNotBlank() },
                categoryId = o.optString("category_id"),
                plot = o.optString("plot").takeIf { it.isNotBlank() },
                rating = o.optString("rating").let { if (it.isNotBlank() && it != "0") it else null },
                year = o.optString("releaseDate").take(4).ifBlank { o.optString("year") }.takeIf { it.isNotBlank() },
                tmdb = o.optString("tmdb").takeIf { it.isNotBlank() && it != "0" && it != "null" },
                added = o.optString("last_modified").toLongOrNull() ?: 0,
                raw = o.optString("name"),
            )
        }
    }
}
