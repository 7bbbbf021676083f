/*
 * Calls the platform service modules as JavaScript would, through RnHost, and checks each
 * promise's resolved or rejected string. Bookmarks go through the platform authorizer, whose token
 * request is answered from an onEmit hook. Content authorization reads assets registered with
 * PlatformBackend, and the download test serves a clip over local HTTP and polls media3 until it
 * completes.
 */
package com.ixletor

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.ixletor.cast.QPNxgCastAuthorizerModule
import com.ixletor.playback.offline.QpNxgDownloadMgrModule
import com.symenex.RnHost
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import platform.PlatformBackend
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [RnHost.ShadowArguments::class])
class ServiceModulesTest {
    private val js = RnHost(RuntimeEnvironment.getApplication())

    @Test
    fun bookmarksRoundTripThroughTheUsersTokenFromJavaScript() {
        val auth = QPNxgPlatformAuthorizerModule(js.context)
        // JavaScript answers the token request with the signed-in user's token.
        js.onEmit = { name, params ->
            if (name == "fetchUserAuthorizationToken") Thread {
                // The answer is sent from a new thread, with the callbackID taken from the request
                // event.
                js.call(auth, "completeUserAuthTokenFetch", (params as JavaOnlyMap).getInt("callbackID"), "user-ann", null)
            }.start()
        }
        assertEquals("resolved null", js.call(auth, "initWithConfig",
            JavaOnlyMap.of("endpointUrl", "https://auth.example", "clientId", "app"), false, null).result)
        val bookmarks = QPNxgBookmarkServiceModule(js.context)
        assertEquals("resolved null", js.call(bookmarks, "initializeBookmarkService", JavaOnlyMap.of("endpointUrl", "https://bm.example")).result)
        // An episode bookmark at 120 s with season, episode and mode; its call must resolve with
        // null.
        js.call(bookmarks, "putBookmark", "show-1", 120.0, "s1", "ep-2", null, "live", 1, 2, "episode").also { assertEquals("resolved null", it.result) }
        // A movie bookmark with only an offset, so the count below is 2.
        js.call(bookmarks, "putBookmark", "movie-9", 30.0, null, null, null, null, null, null, "movie")
        val got = js.call(bookmarks, "getBookmark", "show-1").value as JavaOnlyMap
        // Offset, episode id and mode read back as stored.
        assertEquals(listOf(120.0, "ep-2", "live"), listOf(got.getDouble("offset"), got.getString("episodeId"), got.getString("mode")))
        assertEquals("resolved 2", js.call(bookmarks, "getBookmarkCount").result)
        // Deleting show-1 with an episode id it was not saved with is rejected and leaves both
        // bookmarks; the matching ep-2 then resolves and one is left.
        assertTrue(js.call(bookmarks, "deleteBookmark", "show-1", "ep-9", null, null).result!!.startsWith("rejected"))
        assertEquals("resolved null", js.call(bookmarks, "deleteBookmark", "show-1", "ep-2", null, null).result)
        assertEquals("resolved 1", js.call(bookmarks, "getBookmarkCount").result)
        println("bookmarks: put 2, read show-1 at ${got.getDouble("offset")}s, deleted it, 1 left")
    }

    @Test
    fun contentAuthorizationGivesTheAssetsStreamOnlyForKnownContent() {
        PlatformBackend.addContent("asset-1", PlatformBackend.Content("http://127.0.0.1/asset-1.mpd", "http://127.0.0.1/license"))
        val module = QPNxgContentAuthorizerModule(js.context)
        // The order matters: registration is rejected until initWithConfig has run.
        assertEquals("rejected ERROR: contentAuthorizer is not configured", js.call(module, "ensureClientRegistration").result)
        js.call(module, "initWithConfig", JavaOnlyMap.of("endpointUrl", "https://content.example", "clientId", "app"))
        assertEquals("resolved null", js.call(module, "ensureClientRegistration").result)
        val asset = JavaOnlyMap.of("mediaID", "asset-1", "mediaType", "dash", "consumptionType", "vod", "catalogType", "movie")
        // Authorization for asset-1 returns the manifest and license URLs registered above, with
        // Widevine as the DRM type.
        val token = js.call(module, "authorizePlayback", asset, null).value as JavaOnlyMap
        assertEquals(listOf("http://127.0.0.1/asset-1.mpd", "http://127.0.0.1/license", "WIDEVINE"),
            listOf(token.getString("contentURL"), token.getString("licenseURL"), token.getString("drmType")))
        // The same map is edited to an id PlatformBackend never got, and authorization fails with
        // code -1.
        asset.putString("mediaID", "asset-2")
        assertTrue(js.call(module, "authorizePlayback", asset, null).result!!.startsWith("rejected -1"))
        println("authorized asset-1: ${token.getString("contentURL")}; asset-2 refused")
    }

    @Test
    fun anEnqueuedDownloadIsListedAndFetched() {
        // 64 × 1024 = 65536 bytes, each being its index cut to a byte; the listed bytesDownloaded
        // must equal this size.
        val clip = ByteArray(64 * 1024) { it.toByte() }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/clip.mp4") { it.sendResponseHeaders(200, clip.size.toLong()); it.responseBody.use { b -> b.write(clip) } }
            start()
        }
        // The device's network is up and validated (media3 waits for that before downloading).
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
        val module = QpNxgDownloadMgrModule(js.context)
        val events = mutableListOf<String>()
        js.onEmit = { name, _ -> events += name }
        js.call(module, "attachListener")
        val request = JavaOnlyMap.of("mediaURL", "http://127.0.0.1:${server.address.port}/clip.mp4", "mediaType", "mp4", "id", "clip-1", "metadata", "Clip one")
        // enqueueDownload answers with the request's id in a map.
        assertEquals("clip-1", (js.call(module, "enqueueDownload", request).value as JavaOnlyMap).getString("id"))
        var listed = JavaOnlyArray()
        // At most 400 rounds of 10 ms; return@repeat only skips the rest of a round, so once the
        // entry is COMPLETED the remaining rounds do nothing.
        repeat(400) {
            if (listed.size() == 1 && listed.getMap(0).getString("state") == "COMPLETED") return@repeat
            Thread.sleep(10); ShadowLooper.idleMainLooper()
            listed = js.call(module, "getAllDownloads").value as? JavaOnlyArray ?: listed  // rejected until media3 has loaded its index
        }
        val entry = listed.getMap(0)
        assertEquals(listOf("clip-1", "COMPLETED", clip.size.toDouble()), listOf(entry.getString("id"), entry.getString("state"), entry.getDouble("bytesDownloaded")))
        // A second request with the same id is rejected with code -1.
        assertTrue(js.call(module, "enqueueDownload", request).result!!.startsWith("rejected -1"))
        // onDownloadChanged is among the events sent after attachListener.
        assertTrue("onDownloadChanged" in events)
        server.stop(0)
        println("downloads: clip-1 ${entry.getString("state")}, ${entry.getDouble("bytesDownloaded").toLong()} bytes")
    }

    @Test
    fun castAuthorizationWithoutADeviceIsRejected() {
        val module = QPNxgCastAuthorizerModule(js.context)
        // A castDeviceID of a single space counts as no device.
        assertEquals("rejected AUTHORIZATION_ERROR: castDeviceID not found",
            js.call(module, "authorizeUserData", JavaOnlyMap.of("castDeviceID", " ")).result)
    }

    @Test
    fun aSpeedTestUrlWithoutASchemeSendsTheErrorEvent() {
        val module = QPNxgNetworkSpeedDetectorModule(js.context)
        // Only the low URL lacks a scheme; exactly one event, the speed test error, must be
        // emitted.
        module.measureNetworkSpeed(JavaOnlyMap.of("low", "www.example.nz/low.mp4",
            "medium", "https://www.example.nz/medium.mp4", "high", "https://www.example.nz/high.mp4"))
        assertTrue(js.emitted.single().startsWith("NetworkSpeedTestError "))
    }
}
