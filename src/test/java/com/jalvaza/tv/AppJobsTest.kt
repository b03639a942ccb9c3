/*
 * Drives the app's data layer end to end under Robolectric. Each test starts MainActivity, signs
 * in through Repo, and checks what Repo returns from the local server that StandIns starts. Repo
 * is one object shared by every test, so launch resets its prefs field, and reset undoes the
 * sign-in, kids mode and language. Tests that change other settings restore those themselves. The
 * data checks compare exact names, ids and orders from the catalogue file, so editing that file
 * changes these expectations.
 */
package com.jalvaza.tv

import android.content.Context
import com.jalvaza.tv.data.AuthException
import com.jalvaza.tv.data.Kids
import com.jalvaza.tv.data.Repo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's jobs, from its start, through Repo, against the stand-ins in stubs/. */
@RunWith(RobolectricTestRunner::class)
class AppJobsTest {
    companion object {
        /**
         * Runs once per class; StandIns.start skips itself when another class in the same JVM
         * already started the server.
         */
        @BeforeClass @JvmStatic fun standIns() = StandIns.start()
    }

    /** Starts the app as its launcher does, on this test's fresh application, and waits for the config. */
    private fun launch(): MainActivity {
        // Clearing the private prefs field by reflection makes the launch build Prefs anew, as on
        // a cold start.
        Repo::class.java.getDeclaredField("prefs").apply { isAccessible = true }.set(Repo, null)
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        // getOrThrow rethrows a failed config load, so no test goes on with a broken config.
        runBlocking { activity.config.await() }.getOrThrow()
        return activity
    }

    /**
     * runBlocking is needed because login suspends. The trailing Unit gives the method a Unit
     * result, so JUnit sees a void method.
     */
    @Before fun signedIn() = runBlocking {
        launch()
        Repo.login("demo", "secret")
        Unit
    }

    /**
     * These settings are global, so leaving them set would carry over into the next test.
     */
    @After fun reset() { Repo.signOut(); Kids.on = false; Repo.uiLang = "en" }

    /**
     * Runs a suspending call to completion on the test thread.
     */
    private fun <T> run(block: suspend () -> T): T = runBlocking { block() }

    @Test fun start() {
        // Reads the raw SharedPreferences file named settings to check that the server Repo.prefs
        // reports is really stored there.
        val sp = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
        assertEquals("http://panel.example:18080", sp.getString("server", null))
        assertEquals("http://panel.example:18080", Repo.prefs.server)
    }

    @Test fun remoteConfig() {
        val p = Repo.prefs
        assertEquals(setOf("panel.example"), p.officialHosts)
        assertEquals(listOf("2.1.0", "https://app-config.example/app/tv.apk", "https://app-config.example/app/tv.exe", "tmdb-test-key", "trakt-test-key", "MX"),
            listOf(p.latestVersion, p.apkUrl, p.windowsUrl, p.tmdbKey, p.traktKey, p.tmdbRegion))
        assertEquals("""{"Sports":["4"]}""", p.categoryGroups)
        // The rewritten config has a non-http server, a blank version and a new key. Per the next
        // assertion, only the key is taken.
        StandIns.edited(StandIns.config, { """{"server": "ftp://elsewhere", "latest_version": " ", "tmdb_key": "k2"}""" }) {
            assertTrue(run { Repo.fetchRemoteConfig() }.isSuccess)
        }
        assertEquals(listOf("http://panel.example:18080", "2.1.0", "k2"), listOf(p.server, p.latestVersion, p.tmdbKey))
        // Category groups are absent from the rewritten config, so they go back to null rather
        // than keeping the old value.
        assertNull(p.categoryGroups)
        // A body that is not JSON must make the fetch a failed Result rather than throw.
        StandIns.edited(StandIns.config, { "not json" }) { assertTrue(run { Repo.fetchRemoteConfig() }.isFailure) }
    }

    @Test fun signIn() {
        val a = Repo.account.value!!
        assertEquals(listOf<Any?>("demo", "Active", 4102444800L, 2, true, true), listOf(a.username, a.status, a.exp, a.maxConn, a.isTrial, a.bypassEnabled))
        val api = Repo.api
        for ((user, password, reason) in listOf(
            Triple("demo", "wrong", AuthException.Reason.WRONG_CREDENTIALS), // auth 0
            Triple("nobody", "x", AuthException.Reason.WRONG_CREDENTIALS), // HTTP 401
            Triple("old", "old", AuthException.Reason.EXPIRED),
        )) {
            // Each case must throw AuthException with its reason; fail(user) names any case that
            // returned instead.
            try { run { Repo.login(user, password) }; fail(user) } catch (e: AuthException) { assertEquals(reason, e.reason) }
        }
        // Failed logins must leave the earlier session untouched: the same api object, the same
        // account and the same stored user name.
        assertSame(api, Repo.api)
        assertSame(a, Repo.account.value)
        assertEquals("demo", Repo.prefs.username)
    }

    @Test fun signOut() {
        // Loads once while signed in, so the failure below has to come from signing out, with an
        // earlier load already made.
        run { Repo.allLive() }
        Repo.signOut()
        assertEquals(listOf(null, null, null, null), listOf(Repo.prefs.username, Repo.prefs.password, Repo.api, Repo.account.value))
        // After sign-out, allLive must throw IllegalStateException with exactly this message.
        try { run { Repo.allLive() }; fail() } catch (e: IllegalStateException) { assertEquals("Not signed in", e.message) }
    }

    @Test fun liveTv() = run {
        assertEquals(listOf("USA: News", "LATIN Kids", "MEXICO Deportes"), Repo.liveCategories().map { it.name })
        // With Spanish as the UI language, the same three categories come back reordered, by id 4,
        // 2, 1.
        Repo.uiLang = "es"
        assertEquals(listOf("4", "2", "1"), Repo.liveCategories().map { it.id })
        // drop(1) skips the category's first entry, so only the channels after it are checked.
        assertEquals(listOf("CNN HD", "Fox News"), Repo.live("1").drop(1).map { it.name })
        assertEquals(emptyList<Any>(), Repo.live("99"))
        // Stream 104 is missing from the default list; with showAdult on, the counts below rise by
        // one category and one channel.
        assertEquals(listOf(100, 101, 102, 103, 105), Repo.allLive().map { it.id })
        assertEquals(mapOf("1" to 2, "2" to 1, "4" to 1), Repo.liveCounts())
        Repo.prefs.showAdult = true
        // try/finally restores showAdult, which reset does not, so a failing check can't carry it
        // into later tests.
        try {
            assertEquals(4, Repo.liveCategories().size)
            assertEquals(6, Repo.allLive().size)
        } finally { Repo.prefs.showAdult = false }
        // The stream URL is made of the server, the kind, the account name, the password and the
        // id, with an .m3u8 extension.
        assertEquals("http://panel.example:18080/live/demo/secret/101.m3u8", Repo.api!!.liveUrl(101))
    }

    @Test fun programmeGuide() = run {
        assertEquals(listOf("Morning news", "Weather at ten"), Repo.epg(101).map { it.title })
        // The two entries must touch: the first one's stop equals the second one's start.
        assertTrue(Repo.epg(101).let { it[0].stop == it[1].start })
        assertEquals(emptyList<Any>(), Repo.epg(999))
        // Unlike allLive, epg must answer an empty list after sign-out rather than throw.
        Repo.signOut()
        assertEquals(emptyList<Any>(), Repo.epg(101))
    }

    @Test fun films() = run {
        assertEquals(listOf("Peliculas", "Movies"), Repo.vodCategories().map { it.name })
        assertEquals(listOf("Inception", "Interstellar", "Up"), Repo.vod("11").map { it.name })
        // The full film list follows the catalogue's order, not the ids, so 206 comes before 205.
        assertEquals(listOf(200, 201, 202, 203, 206, 205), Repo.allVod().map { it.id })
        assertEquals(mapOf("10" to 3, "11" to 3), Repo.vodCounts())
        val info = Repo.vodInfo(200)
        assertEquals(listOf("Dreams within dreams.", "Sci-Fi", "2010", "02:28:00", "http://img.example/inception.jpg"),
            listOf(info.plot, info.genre, info.year, info.duration, info.backdrop))
        val film = Repo.allVod()[0]
        assertEquals(listOf("27205", "mkv", "8.8"), listOf(film.tmdb, film.ext, film.rating))
        // vodUrl takes the extension from the film's ext, so id 200 with mkv gives 200.mkv.
        assertEquals("http://panel.example:18080/movie/demo/secret/200.mkv", Repo.api!!.vodUrl(film))
    }

    @Test fun series() = run {
        assertEquals(listOf("Series", "TV Shows"), Repo.seriesCategories().map { it.name })
        assertEquals(listOf("Dark", "Chernobyl", "Lost"), Repo.series("21").map { it.name })
        assertEquals(5, Repo.allSeries().size)
        assertEquals(mapOf("20" to 2, "21" to 3), Repo.seriesCounts())
        val dark = Repo.seriesInfo(300)
        assertEquals("Time travel in a small town.", dark.plot)
        // Seasons are keyed by number, in order: 1, then 2.
        assertEquals(listOf(1, 2), dark.seasons.keys.toList())
        assertEquals(listOf("Secrets", "Lies"), dark.seasons[1]!!.map { it.title })
        assertEquals("A boy goes missing.", dark.seasons[1]!![0].plot)
        val flat = Repo.seriesInfo(302).seasons
        // The episodes of 302 land in season 1, and a title that looks like a running time,
        // 1:23:45, is kept as it is.
        assertEquals(listOf("1:23:45", "Please Remain Calm"), flat[1]!!.map { it.title })
        // The episode URL uses the episode's own id, 3012, under the series path.
        assertEquals("http://panel.example:18080/series/demo/secret/3012.mkv", Repo.api!!.episodeUrl(dark.seasons[1]!![1]))
    }

    @Test fun favourites() = run {
        val live = Repo.allLive()[1]; val film = Repo.allVod()[0]; val show = Repo.allSeries()[0]
        // toggleFavorite answers true when it adds an item.
        assertTrue(Repo.toggleFavorite(live) && Repo.toggleFavorite(film) && Repo.toggleFavorite(show))
        assertTrue(Repo.toggleFavorite(Repo.allSeries()[1]))
        // A second toggle on the same series removes it and answers false, so it is not among the
        // favourites after the restart.
        assertTrue(!Repo.toggleFavorite(Repo.allSeries()[1]))
        assertTrue(Repo.isFavorite(Repo.KIND_LIVE, "101"))
        launch() // a restart: Prefs built anew on the same store
        // Favourites must survive the restart and come back equal to the items that were saved.
        assertEquals(listOf(live), Repo.favoriteLive())
        assertEquals(listOf(film), Repo.favoriteVod())
        assertEquals(listOf(show), Repo.favoriteSeries())
    }

    @Test fun watchHistory() = run {
        val (a, b) = Repo.allSeries()
        // Marking a again moves it to the front instead of adding a duplicate, so a, b, a gives
        // [a, b].
        Repo.markWatched(a); Repo.markWatched(b); Repo.markWatched(a)
        assertEquals(listOf(a, b), Repo.watchedSeries())
        val films = Repo.allVod()
        films.take(3).forEach { Repo.markWatched(it) }
        // History is newest first, so marking films 1, 2, 3 lists them as 3, 2, 1.
        assertEquals(films.take(3).reversed(), Repo.watchedVod())
    }

    @Test fun versions() = run {
        val lat = Repo.allVod().first { it.id == 206 }
        // The film itself comes first, then the others ranked by UI language: 201 before 200 in
        // English, and the reverse in Spanish.
        assertEquals(listOf(206, 201, 200), Repo.vodVersions(lat).map { it.id })
        Repo.uiLang = "es"
        assertEquals(listOf(206, 200, 201), Repo.vodVersions(lat).map { it.id })
        val dark = Repo.allSeries().first { it.id == 301 }
        assertEquals(listOf(301, 300), Repo.seriesVersions(dark).map { it.id })
        // Without a tmdb value there is nothing to match on, so the show is its own only version.
        assertEquals(listOf(dark.copy(tmdb = null)), Repo.seriesVersions(dark.copy(tmdb = null)))
    }

    @Test fun recentlyAdded() = run {
        // The count caps the list at three, and the ids are not in numeric order.
        assertEquals(listOf(203, 200, 202), Repo.recentVod(3).map { it.id })
        // Without a count, recentSeries returns four shows from this catalogue.
        assertEquals(listOf(303, 300, 302, 304), Repo.recentSeries().map { it.id })
    }

    @Test fun trending() = run {
        assertTrue(Repo.hasTrending)
        assertEquals("MX", Repo.trendRegion())
        val shows = Repo.trendingSeries()
        // With traktKey set by the config, trending comes back as a single row.
        assertEquals(listOf("Trending now"), shows.map { it.first })
        assertEquals(listOf(301, 302, 303, 304), shows[0].second.map { it.id })
        assertEquals(listOf(201, 202, 203, 205), Repo.trendingVod()[0].second.map { it.id })
        Repo.prefs.traktKey = null
        Repo.prefs.tmdbRegion = "US"
        // Clearing the cache makes the next call build the rows again from the changed key and
        // region.
        Repo.clearCache()
        // Without traktKey and with region US, two rows come back, and the second one names the
        // region.
        assertEquals(listOf("Trending this week", "Popular in US"), Repo.trendingSeries().map { it.first })
    }

    @Test fun kidsMode() = run {
        Kids.on = true
        // Kids mode narrows the lists to the kids category and its one channel, 103.
        assertEquals(listOf("LATIN Kids"), Repo.liveCategories().map { it.name })
        assertEquals(listOf(103), Repo.allLive().map { it.id })
    }

    @Test fun caching() = runBlocking {
        // Eight loads of the same category run at once on the IO dispatcher. They must all get the
        // very same list object, so concurrent callers share one load.
        val lists = (1..8).map { async(Dispatchers.IO) { Repo.live("1") } }.awaitAll()
        assertTrue(lists.all { it === lists[0] })
        StandIns.edited(StandIns.catalogue, { it.replace("Fox News", "Fox Noticias") }) {
            // The file now says Fox Noticias, but the cached list still answers Fox News until
            // clearCache.
            assertEquals("Fox News", runBlocking { Repo.live("1") }[2].name)
            Repo.clearCache()
            assertEquals("Fox Noticias", runBlocking { Repo.live("1") }[2].name)
        }
    }
}
