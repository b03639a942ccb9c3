/*
 * Checks, with no server and no running app, the helpers that Repo relies on. These are title and
 * name cleanup, one-per-title filtering, the codec, Prefs over a key-value map, and the streaming
 * JSON reader.
 */
package com.jalvaza.tv.data

import java.io.StringReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules that the app's jobs rest on. */
class RulesTest {
    private val film = Vod(1, "Up", null, "11", "mp4", null, false, "14160", 5, "EN: Up")
    private val show = Series(2, "Dark", "http://img.example/d.png", "20", "Plot", "8", "2017", null, 7, "ES: Dark")

    @Test fun names() {
        // Under Spanish, every language prefix is stripped whatever separator follows it, and only
        // EN ranks 1. The message argument names the raw title that failed.
        Repo.uiLang = "es"
        for (raw in listOf("ES: Title", "EN - Title", "LAT | Title", "MX-Title")) {
            assertEquals(raw, "Title", cleanTitle(raw))
            assertEquals(raw, if (raw.startsWith("EN")) 1 else 0, Repo.versionRank(raw))
        }
        Repo.uiLang = "en"
        // Leading words that are not language tags, such as ESPN and CSI, must stay.
        assertEquals(listOf("ESPN Classics", "CSI: Miami"), listOf("ESPN Classics", "CSI: Miami").map(::cleanTitle))
        // The stars and surrounding spaces go, and the double space collapses to one.
        assertEquals("USA: News", cleanName("  ★ USA:  News ★"))
        // episodeTitle keeps the text after an SxxEyy marker in either spelling. With nothing
        // after the marker, or no marker at all, it keeps the trimmed input.
        assertEquals(listOf("Pilot", "Pilot", "Just a title", "Show - S01E02"),
            listOf("Show - S01E02 - Pilot", "show s1e2: Pilot", " Just a title ", "Show - S01E02").map(::episodeTitle))
        // A header is a name framed by runs of symbols; a name that only starts with # or holds a
        // number is not one.
        assertTrue(isHeaderName("##### NEWS #####") && isHeaderName("=== SPORTS ==="))
        assertFalse(isHeaderName("#1 Hits") || isHeaderName("News 24"))
    }

    @Test fun onePerTitle() {
        // Films with a tmdb value are grouped by it, and films without one by name, ignoring case.
        // So 3 repeats 1 and 5 repeats 4. 4 stays beside 1 because it has no tmdb value, and 6 has
        // a value of its own.
        val films = listOf(film, film.copy(id = 3, raw = "ES: Up"), film.copy(id = 4, tmdb = null), film.copy(id = 5, tmdb = null, name = "UP"), film.copy(id = 6, tmdb = "1"))
        assertEquals(listOf(1, 4, 6), onePerFilm(films).map { it.id })
        // Shows follow the same rules: 3 repeats 2 by name, and 5 repeats 4 by tmdb even though
        // its name differs.
        val shows = listOf(show, show.copy(id = 3, name = "dark"), show.copy(id = 4, tmdb = "9"), show.copy(id = 5, tmdb = "9", name = "Other"))
        assertEquals(listOf(2, 4), onePerShow(shows).map { it.id })
    }

    @Test fun codecRoundTrip() {
        val live = Live(7, "CNN", null, "1", 2, true)
        // Encoding and then decoding must give back an equal value for each kind.
        assertEquals(live, Codec.live(Codec.live(live)))
        assertEquals(film, Codec.vod(Codec.vod(film)))
        assertEquals(show, Codec.series(Codec.series(show)))
    }

    @Test fun favouritesAndHistory() {
        val map = HashMap<String, String>()
        // An in-memory KeyValue in which a null value deletes the key, so Prefs can be checked
        // without Android.
        val store = object : KeyValue {
            override fun getString(key: String) = map[key]
            override fun putString(key: String, value: String?) { if (value == null) map.remove(key) else map[key] = value }
        }
        val prefs = Prefs(store)
        // Both adds answer true; toggling 1 again removes it and answers false.
        assertTrue(prefs.toggleFavorite("vod", "1", "a") && prefs.toggleFavorite("vod", "2", "b"))
        assertFalse(prefs.toggleFavorite("vod", "1", "a"))
        // favoriteItems returns the stored payloads, here only b, and a kind with no favourites
        // gives an empty set of ids.
        assertEquals(listOf("b"), prefs.favoriteItems("vod"))
        assertEquals(emptySet<String>(), prefs.favoriteIds("series"))
        (1..Prefs.HISTORY_CAP + 1).forEach { prefs.pushHistory("vod", "$it", "v$it") }
        prefs.pushHistory("vod", "5", "v5")
        // Reading through a fresh Prefs on the same store shows the history was saved to the
        // store.
        val history = Prefs(store).history("vod")
        // Pushing 5 again moves it to the front, the rest stay newest first, and the oldest, v1,
        // has fallen off the end.
        assertEquals(listOf("v5", "v${Prefs.HISTORY_CAP + 1}", "v${Prefs.HISTORY_CAP}"), history.take(3))
        assertEquals(Prefs.HISTORY_CAP, history.size)
        // signOut clears the stored user name.
        prefs.username = "u"; prefs.signOut()
        assertEquals(null, prefs.username)
    }

    @Test fun jsonStream() {
        val rows = ArrayList<List<String>>()
        val body = """[{"stream_id": 5, "name": "A", "extra": {"x": [1]}, "num": "3"}, 7, {"stream_id": "6", "is_adult": true, "name": null}]"""
        // Only the listed keys are kept, so extra reads as empty even though it is present.
        JsonStream(StringReader(body), setOf("stream_id", "name", "num", "is_adult")).forEachObject { o ->
            rows += listOf("stream_id", "name", "num", "is_adult", "extra").map { o.optString(it) }
        }
        // Numbers come back as text, a string id reads the same way, JSON null reads as empty, and
        // the bare 7 is skipped because it is not an object.
        assertEquals(listOf(listOf("5", "A", "3", "", ""), listOf("6", "", "", "true", "")), rows)
        // A top-level object and an empty body both yield no objects and raise no error.
        for (other in listOf("""{"user_info": {}}""", "")) {
            JsonStream(StringReader(other), setOf("name")).forEachObject { throw AssertionError(other) }
        }
    }
}
