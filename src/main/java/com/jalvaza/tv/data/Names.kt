/*
 * Normalises names from the panel for display and de-duplication, filters live categories for kids
 * mode, and turns items into JSON text and back. cleanTitle runs cleanName first, so symbols and
 * extra spaces are already gone when the language tag is stripped. For example, a name that starts
 * with a symbol and then "ES: Title" first becomes "ES: Title" and then "Title". Kids keeps its
 * flag in a shared field that liveCategoryAllowed reads on every call.
 */
package com.jalvaza.tv.data

import org.json.JSONObject

/**
 * \p{So} covers other symbols such as emoji, and \p{Cf} covers invisible format characters. Each
 * run of them becomes one space, which SPACES then collapses.
 */
private val SYMBOLS = Regex("[\\p{So}\\p{Cf}]+")
private val SPACES = Regex("\\s+")
// The language tags that Repo.versionRank reads, with the separator after them.
private val LANGUAGE_TAG = Regex("^(LAT|ES|MX|EN)\\s*[-:|]\\s*")
private val EPISODE_MARK = Regex("S\\d+\\s*E\\d+", RegexOption.IGNORE_CASE)
/**
 * Needs three or more of #, =, * or - at the start, after optional spaces: "--- X" is a header,
 * but "-- X" is not.
 */
private val HEADER = Regex("^\\s*[#=*\\-]{3,}")

/** A channel or category name without decorative symbols and extra spaces. */
fun cleanName(name: String): String = name.replace(SYMBOLS, " ").replace(SPACES, " ").trim()

/** A film or series name without its leading language tag, as in "ES: Title" or "EN - Title". */
fun cleanTitle(name: String): String = cleanName(name).replace(LANGUAGE_TAG, "")

/** "Show - S01E02 - Pilot" gives "Pilot"; a title without an episode mark stays. */
fun episodeTitle(title: String): String {
    val mark = EPISODE_MARK.find(title) ?: return title.trim()
    // For "Show - S01E02 - Pilot" the match ends at the 2, and the rest, " - Pilot", is trimmed of
    // separators to "Pilot". "Show S01E02" leaves nothing after the mark, so the whole title comes
    // back.
    return title.substring(mark.range.last + 1).trim(' ', '-', ':', '|', '.').ifBlank { title.trim() }
}

/** Separator rows such as "##### NEWS #####". */
fun isHeaderName(name: String): Boolean = HEADER.containsMatchIn(name)

/** The first entry of each title: the same TMDB id, else the same cleaned name. */
fun onePerShow(list: List<Series>): List<Series> = list.distinctBy { it.tmdb ?: "name:" + it.name.lowercase() }
/**
 * The name: prefix keeps a name key from ever equalling a TMDB id. distinctBy keeps the first item
 * for each key, in list order.
 */
fun onePerFilm(list: List<Vod>): List<Vod> = list.distinctBy { it.tmdb ?: "name:" + it.name.lowercase() }

/** Kids mode: when on, only live categories meant for children. */
object Kids {
    @Volatile var on = false
    private val words = listOf("KIDS", "INFANTIL", "NIÑOS", "NINOS", "CHILDREN", "CARTOON")

    /**
     * Matching is by substring on the uppercased name. "Cartoon Network" passes, and "niños"
     * uppercases to NIÑOS.
     */
    fun liveCategoryAllowed(name: String): Boolean = !on || name.uppercase().let { n -> words.any { n.contains(it) } }
}

/** Items as JSON objects of every field, for favourites and history. */
object Codec {
    /**
     * isNull is true both for a missing key and for JSON null. org.json's put drops a key whose
     * value is null, so an absent optional field writes nothing and reads back as null.
     */
    private fun JSONObject.str(key: String): String? = if (isNull(key)) null else getString(key)

    fun live(l: Live): String = JSONObject().put("id", l.id).put("name", l.name).put("icon", l.icon)
        .put("categoryId", l.categoryId).put("num", l.num).put("isAdult", l.isAdult).toString()

    /**
     * The get calls throw JSONException when a required field is missing.
     */
    fun live(s: String): Live = JSONObject(s).run {
        Live(getInt("id"), getString("name"), str("icon"), getString("categoryId"), getInt("num"), getBoolean("isAdult"))
    }

    fun vod(v: Vod): String = JSONObject().put("id", v.id).put("name", v.name).put("icon", v.icon)
        .put("categoryId", v.categoryId).put("ext", v.ext).put("rating", v.rating).put("isAdult", v.isAdult)
        .put("tmdb", v.tmdb).put("added", v.added).put("raw", v.raw).toString()

    fun vod(s: String): Vod = JSONObject(s).run {
        Vod(getInt("id"), getString("name"), str("icon"), getString("categoryId"), getString("ext"), str("rating"),
            getBoolean("isAdult"), str("tmdb"), getLong("added"), getString("raw"))
    }

    fun series(x: Series): String = JSONObject().put("id", x.id).put("name", x.name).put("icon", x.icon)
        .put("categoryId", x.categoryId).put("plot", x.plot).put("rating", x.rating).put("year", x.year)
        .put("tmdb", x.tmdb).put("added", x.added).put("raw", x.raw).toString()

    fun series(s: String): Series = JSONObject(s).run {
        Series(getInt("id"), getString("name"), str("icon"), getString("categoryId"), str("plot"), str("rating"),
            str("year"), str("tmdb"), getLong("added"), getString("raw"))
    }
}
