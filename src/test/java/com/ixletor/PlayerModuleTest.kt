/*
 * Drives the player and playback-session React Native modules through RnHost's calls, each of
 * which answers as a resolved or rejected string. A local HTTP server serves a DASH manifest from
 * the test resources, player state arrives as stateChange events, and Robolectric's main looper is
 * idled to move the player's clock.
 */
package com.ixletor

import android.app.Application
import android.os.Looper
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.ixletor.analytics.QPNxgPlaybackSessionModule
import com.ixletor.playback.QpNxgPlayerModule
import com.sun.net.httpserver.HttpServer
import com.symenex.RnHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [RnHost.ShadowArguments::class])
class PlayerModuleTest {
    private val js = RnHost(RuntimeEnvironment.getApplication())

    /**
     * Advances the main looper's clock and runs what falls due; the player's position follows, so
     * 5 s of idling give 5000 ms.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun aCreatedPlayerPlaysSeeksAndReportsItsStateAndTracks() {
        val mpd = javaClass.getResource("/ixletor/show.mpd")!!.readBytes()
        // Port 0 picks a free port, which is read back through server.address for the manifest
        // URL.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/show.mpd") { it.sendResponseHeaders(200, mpd.size.toLong()); it.responseBody.use { b -> b.write(mpd) } }
            start()
        }
        val states = mutableListOf<String>()
        // Only stateChange events are kept, as their state strings in arrival order.
        js.onEmit = { name, params -> if (name == "stateChange") states += (params as JavaOnlyMap).getString("state")!! }
        val module = QpNxgPlayerModule(js.context)
        val config = JavaOnlyMap.of("mediaURL", "http://127.0.0.1:${server.address.port}/show.mpd", "mediaType", "DASH", "contentID", "show-1")
        // A module's first created player gets id 0.
        assertEquals("resolved 0", js.call(module, "createPlayer", config).result)
        js.call(module, "attachListener", 0)
        js.call(module, "play", 0)
        // Up to 200 rounds of 10 ms sleeps and looper idling wait for the started state.
        repeat(200) { if ("started" !in states) { Thread.sleep(10); ShadowLooper.idleMainLooper() } }
        assertEquals(listOf("loading", "started"), states)
        idle(5)
        assertEquals("resolved 5000", js.call(module, "getCurrentTimeInWindowMs", 0).result)
        js.call(module, "setPlaybackRate", 0, 2f)
        js.call(module, "pause", 0).also { ShadowLooper.idleMainLooper() }
        // While paused, the seek moves the position, and 3 s of idling leave it at 120000.
        js.call(module, "seek", 0, 120_000)
        idle(3)
        assertEquals("resolved 120000", js.call(module, "getCurrentTimeInWindowMs", 0).result)
        js.call(module, "play", 0)
        idle(3)
        // at twice the rate, 3 s of the clock are 6 s of the stream
        assertEquals("resolved 126000", js.call(module, "getCurrentTimeInWindowMs", 0).result)
        // 900000 is beyond the 600000 ms window, and the position ends at the window's end.
        js.call(module, "seek", 0, 900_000)
        assertEquals("resolved 600000", js.call(module, "getCurrentWindowDurationMs", 0).result)
        assertEquals("resolved 600000", js.call(module, "getCurrentTimeInWindowMs", 0).result)
        val audio = js.call(module, "getAvailableTrackVariants", 0, "AUDIO").value as JavaOnlyArray
        assertEquals(listOf("en", "mi"), (0 until audio.size()).map { audio.getMap(it).getString("language") })
        assertEquals("resolved null", js.call(module, "stop", 0).result)
        assertEquals("idle", states.last())
        server.stop(0)
        println("player 0: states $states, audio ${audio.toArrayList()}")
    }

    @Test
    fun anUnknownPlayerIdRejectsTheQuery() {
        val module = QpNxgPlayerModule(js.context)
        // hasNextItem fails with Kotlin's null-check message under the generic ERROR code, while
        // getStreamInformation names the missing player.
        assertEquals("rejected ERROR: Required value was null.", js.call(module, "hasNextItem", 7).result)
        assertEquals("rejected PLAYER_NOT_FOUND: Player not found for playerID: 7", js.call(module, "getStreamInformation", 7).result)
    }

    @Test
    fun twoPlayersCreatedTogetherGetTheirOwnIds() {
        val module = QpNxgPlayerModule(js.context)
        val config = JavaOnlyMap.of("mediaURL", "http://127.0.0.1:9/show.mpd", "mediaType", "DASH", "contentID", "show-1")
        // the second call comes before the first has stored its player (on the main thread)
        val first = RnHost.Settled().also { module.createPlayer(config, it) }
        val second = RnHost.Settled().also { module.createPlayer(config, it) }
        repeat(200) { if (second.result == null) { Thread.sleep(10); ShadowLooper.idleMainLooper() } }
        // Ids follow call order although both calls run before either player is stored.
        assertEquals(listOf("resolved 0", "resolved 1"), listOf(first.result, second.result))
    }

    @Test
    fun attachingNoPlayerToAPlaybackSessionIsRejected() {
        val module = QPNxgPlaybackSessionModule(js.context)
        // An empty id and an unknown one are rejected with different messages under one code.
        assertEquals("rejected E_ATTACH_PLAYER: Player id is empty", js.call(module, "attachPlayer", 1, "").result)
        assertEquals("rejected E_ATTACH_PLAYER: No player found for playerID: 7", js.call(module, "attachPlayer", 1, "7").result)
    }
}
