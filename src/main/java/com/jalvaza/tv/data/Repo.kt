/*
 * Repo is a process-wide singleton between the UI and an XtreamApi client. It loads category,
 * stream and detail lists once per key into a concurrent in-memory cache, filters out adult items
 * and, in kids mode, disallowed channels, and orders categories by UI language. It also keeps
 * favorites and watch history in Prefs, bumping favVersion so Compose readers recompose. init must
 * run before anything that reads prefs, and cached loads fail with "Not signed in" until login has
 * set api.
 */
package com.jalvaza.tv.data

import androidx.compose.runtime.mutableStateOf
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

import unnamed.TrendRows

object Repo {
    /**
     * These kinds are the keys under which Prefs keeps separate favorite and history lists.
     */
    const val KIND_VOD = "vod"; const val KIND_SERIES = "series"; const val KIND_LIVE = "live"
    /**
     * Reading prefs before init throws UninitializedPropertyAccessException.
     */
    lateinit var prefs: Prefs; private set
    var api: XtreamApi? = null; private set
    val account = mutableStateOf<Account?>(null)
    /**
     * Only changes to this counter matter: every favorite toggle and history push increments it so
     * observers re-read Prefs.
     */
    val favVersion = mutableStateOf(0)
    // in-memory cache of loaded lists and details, keyed by request
    private val cache = ConcurrentHashMap<String, Any>()
    /**
     * There is one lock object per cache key, so different keys load in parallel; clearCache
     * leaves these locks in place.
     */
    private val locks = ConcurrentHashMap<String, Any>()
    /**
     * Only "es" selects the Spanish lists and tags; any other value falls back to the English
     * ones.
     */
    var uiLang: String = "en"

    /** Category name prefixes listed first, by UI language. */
    private val priorityEs = listOf("LV: MEXICO", "MEXICO", "LATIN", "TELEMUNDO", "VIX", "ESP:", "LA:", "USA:", "CAN:", "EN:", "GLOBAL")
    private val priorityEn = listOf("USA:", "EN:", "CAN:", "GLOBAL", "LV:", "LATIN", "ESP:", "LA:")

    /** 0 when the name starts with a tag of the UI language, else 1. */
    fun versionRank(name: String): Int {
        val n = name.uppercase()
        val prefix = if (uiLang == "es") listOf("LAT", "ES", "MX") else listOf("EN")
        // A tag counts only when a separator follows it. With "es", "ES: Narcos" ranks 0 while
        // "ESPN Docs" ranks 1.
        return if (prefix.any { n.startsWith("$it ") || n.startsWith("$it-") || n.startsWith("$it:") || n.startsWith("$it |") }) 0 else 1
    }

    /**
     * init is idempotent, and the store factory runs only on the first call.
     */
    fun init(store: () -> KeyValue) { if (!::prefs.isInitialized) prefs = Prefs(store()) }

    val hasTmdb: Boolean get() = !prefs.tmdbKey.isNullOrBlank()
    val hasTrakt: Boolean get() = !prefs.traktKey.isNullOrBlank()
    val hasTrending: Boolean get() = hasTmdb || hasTrakt

    // Serves a cached value, loading it once on the IO dispatcher.
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T : Any> cached(key: String, load: XtreamApi.() -> T): T = withContext(Dispatchers.IO) {
        (cache[key] as T?) ?: loadOnce(key) { (api ?: error("Not signed in")).load() }
    }

    /** Loads each key at most once, even when several callers ask for it at the same time. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> loadOnce(key: String, load: () -> T): T {
        // On a ConcurrentHashMap, getOrPut keeps the first stored object, so racing callers share
        // one lock.
        val lock = locks.getOrPut(key) { Any() }
        // Re-checking the cache inside the lock lets a waiting caller reuse the winner's result.
        // If load throws, nothing is stored and the next call retries.
        return synchronized(lock) { (cache[key] ?: load().also { cache[key] = it }) as T }
    }

    /**
     * This shares the "s_all" key with allSeries, and the line below shares "v_all" with allVod,
     * so both paths reuse one download. These run on the caller's thread and are called from
     * inside cached blocks, which already run on IO.
     */
    private fun allSeriesBlocking(): List<Series> = loadOnce("s_all") { api!!.series() }
    private fun allVodBlocking(): List<Vod> = loadOnce<List<Vod>>("v_all") { api!!.vodStreams() }.filter { prefs.showAdult || !it.isAdult }

    private fun isAdultName(name: String): Boolean {
        val n = name.uppercase()
        // Matching is by substring, so "KIDS +18 ZONE" is treated as adult too.
        return listOf("ADULT", "XXX", "18+", "+18", "PORN").any { n.contains(it) }
    }

    // position of the first matching priority prefix; unmatched names go last
    private fun rank(name: String): Int {
        val n = name.uppercase()
        val order = if (uiLang == "es") priorityEs else priorityEn
        // Entries ending in ":" must be prefixes, and the others may match anywhere. In English,
        // "USA: NEWS" ranks 0, "LATINO HITS" ranks 5 through "LATIN", and an unmatched name ranks
        // 8.
        val i = order.indexOfFirst { if (it.endsWith(":")) n.startsWith(it) else n.contains(it) }
        return if (i < 0) order.size else i
    }

    /** Newest items across the whole library. */
    suspend fun recentSeries(limit: Int = 100): List<Series> = onePerShow(allSeries().sortedByDescending { it.added }).take(limit)
    /**
     * Sorting happens before onePerFilm and take, so the limit counts items left after that step.
     */
    suspend fun recentVod(limit: Int = 100): List<Vod> = onePerFilm(allVod().sortedByDescending { it.added }).take(limit)

    fun clearCache() = cache.clear()
    /**
     * Kids.liveCategoryAllowed sees names already cleaned by visible.
     */
    suspend fun liveCategories(): List<Category> = visible(cached("lc") { liveCategories() }).filter { Kids.liveCategoryAllowed(it.name) }

    /** Item count per category. */
    suspend fun liveCounts(): Map<String, Int> = allLive().filterNot { isHeaderName(it.name) }.groupingBy { it.categoryId }.eachCount()
    suspend fun live(categoryId: String): List<Live> = cached("l_$categoryId") { liveStreams(categoryId) }
    /**
     * The cache holds the raw list, and filters run on each call, so changing showAdult or kids
     * mode needs no cache clear.
     */
    suspend fun allLive(): List<Live> = allowedLive(cached("l_all") { liveStreams() }.filter { prefs.showAdult || !it.isAdult })

    /** With kids mode on, only channels of the allowed categories; none if those can't be loaded. */
    suspend fun allowedLive(list: List<Live>): List<Live> {
        if (!Kids.on) return list
        // If the categories cannot be loaded, the allowed set is empty and kids mode shows no
        // channels.
        val allowed = runCatching { liveCategories().mapTo(HashSet()) { it.id } }.getOrDefault(emptySet())
        return list.filter { it.categoryId in allowed }
    }

    suspend fun vodCategories(): List<Category> = visible(cached("vc") { vodCategories() })
    suspend fun vodCounts(): Map<String, Int> = allVod().groupingBy { it.categoryId }.eachCount()
    suspend fun vod(categoryId: String): List<Vod> = cached("v_$categoryId") { vodStreams(categoryId) }
    suspend fun allVod(): List<Vod> = cached("v_all") { vodStreams() }.filter { prefs.showAdult || !it.isAdult }

    suspend fun seriesCategories(): List<Category> = visible(cached("sc") { seriesCategories() })
    suspend fun seriesCounts(): Map<String, Int> = allSeries().groupingBy { it.categoryId }.eachCount()
    suspend fun series(categoryId: String): List<Series> = cached("s_$categoryId") { series(categoryId) }
    suspend fun allSeries(): List<Series> = cached("s_all") { series() }

    /**
     * Detail entries are cached per id until clearCache, so repeated opens make no request.
     */
    suspend fun seriesInfo(seriesId: Int): SeriesInfo = cached("si_$seriesId") { seriesInfo(seriesId) }
    suspend fun vodInfo(vodId: Int): VodInfo = cached("vi_$vodId") { vodInfo(vodId) }
    /**
     * The EPG is never cached. Both a failed request and a signed-out state yield an empty list.
     */
    suspend fun epg(streamId: Int) = withContext(Dispatchers.IO) { runCatching { api?.shortEpg(streamId) }.getOrDefault(emptyList()) ?: emptyList() }

    /**
     * Ids are stored as strings, matching the "${id}" form used by the toggles below.
     */
    fun isFavorite(kind: String, id: String) = prefs.favoriteIds(kind).contains(id)
    fun favoriteLive(): List<Live> = prefs.favoriteItems(KIND_LIVE).map { Codec.live(it) }
    /**
     * Prefs stores a Codec-encoded snapshot of the item, so favoriteLive rebuilds it without the
     * server.
     */
    fun toggleFavorite(l: Live): Boolean { val on = prefs.toggleFavorite(KIND_LIVE, "${l.id}", Codec.live(l)); favVersion.value++; return on }
    fun favoriteVod(): List<Vod> = prefs.favoriteItems(KIND_VOD).map { Codec.vod(it) }
    fun toggleFavorite(v: Vod): Boolean { val on = prefs.toggleFavorite(KIND_VOD, "${v.id}", Codec.vod(v)); favVersion.value++; return on }
    fun favoriteSeries(): List<Series> = prefs.favoriteItems(KIND_SERIES).map { Codec.series(it) }
    fun toggleFavorite(s: Series): Boolean { val on = prefs.toggleFavorite(KIND_SERIES, "${s.id}", Codec.series(s)); favVersion.value++; return on }

    fun watchedSeries(): List<Series> = prefs.history(KIND_SERIES).map { Codec.series(it) }
    /**
     * Marking as watched also bumps favVersion, so history views refresh.
     */
    fun markWatched(s: Series) { prefs.pushHistory(KIND_SERIES, "${s.id}", Codec.series(s)); favVersion.value++ }
    fun watchedVod(): List<Vod> = prefs.history(KIND_VOD).map { Codec.vod(it) }
    fun markWatched(v: Vod) { prefs.pushHistory(KIND_VOD, "${v.id}", Codec.vod(v)); favVersion.value++ }

    /** Entries with the same TMDB id: the given one first, then by preferred language. */
    suspend fun seriesVersions(base: Series): List<Series> {
        val tmdb = base.tmdb ?: return listOf(base)
        // If the library list has no entry with this id, only base is returned. The sort puts base
        // first, since false sorts before true, then rank-0 versions. With "es", base 5 plus "EN -
        // X" and "LAT - X" gives [5, LAT, EN].
        return allSeries().filter { it.tmdb == tmdb }.ifEmpty { return listOf(base) }
            .sortedWith(compareBy({ it.id != base.id }, { versionRank(it.raw) }))
    }
    suspend fun vodVersions(base: Vod): List<Vod> {
        val tmdb = base.tmdb ?: return listOf(base)
        return allVod().filter { it.tmdb == tmdb }.ifEmpty { return listOf(base) }
            .sortedWith(compareBy({ it.id != base.id }, { versionRank(it.raw) }))
    }

    suspend fun login(username: String, password: String): Account = withContext(Dispatchers.IO) {
        val a = XtreamApi(prefs.server, username, password)
        val acct = a.login(prefs.officialHosts)
        // State changes only after login succeeds. If a.login throws, the previous api, cache and
        // account stay.
        api = a; clearCache(); prefs.username = username; prefs.password = password; account.value = acct
        acct
    }
    /**
     * Clearing api before the cache means no later cached load can refill it with the old
     * account's data.
     */
    fun signOut() { prefs.signOut(); api = null; account.value = null; clearCache() }

    /**
     * Fetches the remote app config and stores the values it carries; values that are
     * absent or invalid keep the current settings.
     */
    suspend fun fetchRemoteConfig(): Result<Unit> = withContext(Dispatchers.IO) { runCatching {
        // Any network or JSON error becomes a failed Result, and assignments made before the error
        // remain.
        val json = Http.get("https://app-config.example/app/config.json", 8_000)
        val c = JSONObject(json)
        // optString returns "" for a missing key, and the takeIf checks turn that into "keep
        // current".
        c.optString("server").takeIf { it.startsWith("http") }?.let { prefs.server = it }
        // A present array replaces the whole set, so an empty array leaves no official hosts.
        c.optJSONArray("hosts")?.let { a -> prefs.officialHosts = (0 until a.length()).map { a.getString(it) }.toSet() }
        c.optString("latest_version").takeIf { it.isNotBlank() }?.let { prefs.latestVersion = it }
        c.optString("apk_url").takeIf { it.startsWith("http") }?.let { prefs.apkUrl = it }
        c.optString("windows_url").takeIf { it.startsWith("http") }?.let { prefs.windowsUrl = it }
        c.optString("tmdb_key").takeIf { it.isNotBlank() }?.let { prefs.tmdbKey = it }
        c.optString("trakt_key").takeIf { it.isNotBlank() }?.let { prefs.traktKey = it }
        c.optString("tmdb_region").takeIf { it.isNotBlank() }?.let { prefs.tmdbRegion = it }
        // Unlike the fields above, this one is assigned every time, so a config without
        // category_groups clears the stored value.
        prefs.categoryGroups = c.optJSONObject("category_groups")?.toString()
    } }

    /** Configured TMDB region, else the device country, else "MX". */
    fun trendRegion(): String = prefs.tmdbRegion ?: Locale.getDefault().country.ifBlank { "MX" }

    // trending rows (title to TMDB ids) from Trakt, then from TMDB
    private fun trendRows(type: String): List<Pair<String, List<String>>> {
        val trakt = Trakt.rows(type, prefs.traktKey ?: "")
        val tmdb = Tmdb.rows(type, prefs.tmdbKey ?: "", trendRegion())
        // Trakt rows always come first. Rows from TMDB pass through TrendRows.dropFirst only when
        // Trakt returned any.
        return trakt + if (trakt.isNotEmpty()) TrendRows.dropFirst(tmdb) else tmdb
    }

    /** Trending rows matched against the library; rows with fewer than 3 matches are dropped. */
    suspend fun trendingSeries(): List<Pair<String, List<Series>>> = cached("trend_s") {
        // Several library entries can share a TMDB id, and the lowest versionRank wins. sortedBy
        // is stable, so ties keep library order.
        val byTmdb = allSeriesBlocking().filter { it.tmdb != null }.groupBy { it.tmdb!! }
        // Ids missing from the library are dropped. A row whose ids [a, b, c, d] match only a and
        // c has 2 items and is removed.
        trendRows("tv").map { (title, ids) ->
            title to ids.mapNotNull { id -> byTmdb[id]?.sortedBy { versionRank(it.raw) }?.firstOrNull() }
        }.filter { it.second.size >= 3 }
    }

    /**
     * Rows are cached until clearCache, so the ranking uses uiLang as it was at load time.
     */
    suspend fun trendingVod(): List<Pair<String, List<Vod>>> = cached("trend_v") {
        val byTmdb = allVodBlocking().filter { it.tmdb != null }.groupBy { it.tmdb!! }
        trendRows("movie").map { (title, ids) ->
            title to ids.mapNotNull { id -> byTmdb[id]?.sortedBy { versionRank(it.raw) }?.firstOrNull() }
        }.filter { it.second.size >= 3 }
    }

    /** Categories without adult ones (unless allowed), with cleaned names, in priority order. */
    private fun visible(cats: List<Category>): List<Category> =
        (if (prefs.showAdult) cats else cats.filterNot { isAdultName(it.name) })
            .map { c -> c.copy(name = cleanName(c.name)) }
            .sortedBy { rank(it.name) }

}
