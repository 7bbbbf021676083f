/*
 * Drives the React Native program under Robolectric, with RnHost standing in for the JavaScript
 * side, in one long test that calls each module and view manager and prints each promise's
 * settlement and each emitted event. The order of steps matters. The splash file is written before
 * MainActivity starts. The context is resumed with the activity before modules that need one are
 * called. The timer's listener is added before the timer starts. Each local HTTP server starts
 * before the calls that fetch from it and stops after them. The private helpers call methods
 * reflectively, build and draw views as the UI manager does, and run the splash download worker
 * directly.
 */
package com.symenex

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.sun.net.httpserver.HttpServer
import com.symenex.splash.SplashVideoDownloadWorker
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.VideoView
import androidx.fragment.app.DialogFragment
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.framework.CastContext
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.NativeModule
import com.facebook.react.touch.JSResponderHandler
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.symenex.splash.SplashConfigStore
import nz.co.obretor.ondemand.AppRun
import platform.PlatformBackend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

/**
 * The React Native program without its JavaScript: MainApplication and MainActivity start (with the
 * splash video dialog), then each module and view manager of the registered packages is called as
 * JavaScript would call it, printing what it resolves and emits. PNGs of MainActivity with the
 * dialog and of the catalog and EPG views go to target/screens/rn-*.png. Not part of the test run
 * (see the surefire excludes).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MainApplication::class, instrumentedPackages = ["com.facebook.react.internal.featureflags", "com.facebook.react.bridge"],
    shadows = [RnHost.ShadowSoLoader::class, RnHost.ShadowReactInstanceManager::class, RnHost.ShadowArguments::class,
        RnHost.ShadowWritableNativeMap::class, RnHost.ShadowWritableNativeArray::class])
class RnTour {
    /**
     * The screens.dir system property, when set, replaces the default output folder.
     */
    private val dir = File(System.getProperty("screens.dir") ?: "target/screens")

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Takes the first public method with the name that accepts either exactly the given arguments
     * or one more (the promise). The promise is passed only in the second case. After 100 ms of
     * looper time it prints the settlement, or else the return value, or nothing when neither
     * exists.
     */
    private fun call(module: NativeModule, method: String, vararg args: Any?) {
        val promise = RnHost.Settled()
        // A method that takes no promise is invoked as is, and its return value is printed
        // instead.
        val fn = module.javaClass.methods.first { it.name == method && it.parameterCount in args.size..args.size + 1 }
        val returned = if (fn.parameterCount == args.size) fn.invoke(module, *args) else fn.invoke(module, *args, promise)
        idle(100)
        println("${module.name}.$method(${args.joinToString()}) ${promise.result ?: returned?.let { "returned $it" } ?: ""}")
    }

    @Test
    fun tour() {
        val app = RuntimeEnvironment.getApplication()
        val host = RnHost(app)
        // Reading packages, modules and viewManagers forces RnHost's lazy values here, before any
        // module is used.
        println("packages: " + host.packages.joinToString { it.javaClass.simpleName })
        println("modules: " + host.modules.keys.joinToString())
        println("view managers: " + host.viewManagers.keys.joinToString())

        // The splash video stored for this phone.
        File(app.filesDir, SplashConfigStore.fileName(SplashConfigStore.getInstance(app).videoKey(app))).writeBytes(ByteArray(4096))

        // The 4096-byte file written just above is what MainActivity finds as the stored video, so
        // it adds the splash dialog fragment.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Resuming the host gives the React context MainActivity as its current activity, for the
        // modules called later that work through one.
        host.context.onHostResume(activity)
        // The casts and !! fail the tour if the dialog fragment or its dialog is missing.
        val dialog = (activity.supportFragmentManager.findFragmentByTag("VideoDialogFragment") as DialogFragment).dialog!!
        val videoView = dialog.window!!.decorView.findViewWithClass(VideoView::class.java)!!
        // The device's player has the video ready (Robolectric plays none).
        val player = shadowOf(videoView)
        // The bare MediaPlayer only fills the listener's argument.
        player.onPreparedListener.onPrepared(MediaPlayer())
        idle(200)
        val png = File(dir, "rn-01-main-activity-splash.png")
        val root = activity.window.decorView
        // The bitmap is the size of the activity's decor view, and the dialog is drawn over it at
        // that size.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // The dialog's window covers the screen (a full-screen theme), as a device lays it out.
        val top = dialog.window!!.decorView
        // The dialog's decor view is given exact specs the size of the activity's root before it
        // is laid out and drawn.
        top.measure(View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.height, View.MeasureSpec.EXACTLY))
        top.layout(0, 0, root.width, root.height)
        // The activity is drawn first and the dialog's window on top of it, on one canvas.
        Canvas(bitmap).also { root.draw(it); top.draw(it) }
        dir.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen ${png.name}: MainActivity with the splash dialog showing=${dialog.isShowing}, orientation=${activity.requestedOrientation}")

        val splash = host.module<NativeModule>("SplashVideoModule")
        // Reads the state while the video is still playing. Completion is then fired by hand, and
        // the state is read again after it.
        call(splash, "getSplashState")
        println("playing ${player.videoPath}: ${videoView.isPlaying}")
        player.onCompletionListener.onCompletion(MediaPlayer())
        idle(200)
        println("after the video: dialog showing=${dialog.isShowing}")
        call(splash, "getSplashState")
        // 200,000 bytes with registered duration and video metadata give the worker a readable
        // video.
        download(app, splash, ByteArray(200_000) { it.toByte() }, valid = true)
        // "not a video" repeated 200 times gives 2,200 bytes, and with the retriever's metadata
        // cleared nothing about it reads as a video.
        download(app, splash, "not a video".repeat(200).toByteArray(), valid = false)
        // A configuration with all fields, followed by one with only baseURL, so both settlements
        // are printed.
        call(splash, "configureSplashVideo", JavaOnlyMap.of("baseURL", "https://splash.example", "region", "nz", "deviceType", "phone",
            "cohort", "a", "profileType", "adult", "client", "handset", "pageSize", "10", "orientation", "portrait"))
        call(splash, "configureSplashVideo", JavaOnlyMap.of("baseURL", "https://splash.example"))

        val startup = host.module<NativeModule>("StartupTimeModule")
        // Each startup method is called with no arguments, in the order shown.
        for (m in listOf("getTimeToSplashMs", "markSplashFirstFrame", "markSplashDismissed", "markFirstScreenRender")) call(startup, m)

        val utils = host.module<NativeModule>("QPNativeUtilsModule")
        // Stores a number and then an array under the same preferences name. Reads both back,
        // removes the number, and reads it again to show what a missing key gives.
        call(utils, "setSharedPreferences", "qp", "volume", 0.5)
        call(utils, "setSharedPreferences", "qp", "tags", JavaOnlyArray.of("news", "sport"))
        call(utils, "getSharedPreferences", "qp", "volume")
        call(utils, "getSharedPreferences", "qp", "tags")
        call(utils, "removeSharedPreferences", "qp", "volume")
        call(utils, "getSharedPreferences", "qp", "volume")
        call(utils, "getInsets")
        call(utils, "setSystemBarVisibility", false)

        val tracking = host.module<NativeModule>("ATTrackingModule")
        call(tracking, "requestPermission")
        call(tracking, "getADIDOrIDFA")
        // The same multiply(6.0, 7.0) goes to each of the four modules, looked up by name.
        for (name in listOf("BraveDex", "SoltaNia", "Player", "Auth")) call(host.module(name), "multiply", 6.0, 7.0)

        val time = host.module<NativeModule>("TimeModule")
        // The listener is added before the timer starts, so ticks reach emitted.
        call(time, "addListener", "onTimeManagerTick")
        call(time, "startTimeManager", 1000.0)
        idle(3000)
        // Changes the interval to 500 ms for 1000 ms of looper time. The last idle after
        // stopTimeManager shows whether any ticks still arrive.
        call(time, "updateInterval", 500.0)
        idle(1000)
        call(time, "stopTimeManager")
        idle(2000)

        // A cast device on the network; the cast button that JavaScript's CastButton renders.
        AppRun.installCastDevice()
        val cast = host.module<NativeModule>("Cast")
        // initialize is called directly, as React Native does when it creates a module, and then
        // the looper is given time to run.
        cast.initialize()
        idle(1000)
        for (m in listOf("isChromeCastButtonAvailable", "isConnected", "getCastState")) call(cast, m)
        // A MediaRouteButton using the cast context's merged route selector is added to the
        // activity before the picker is asked for. The !! fails if the context has no selector.
        activity.addContentView(MediaRouteButton(activity).apply {
            routeSelector = CastContext.getSharedInstance(app).mergedSelector!!
        }, FrameLayout.LayoutParams(144, 144))
        call(cast, "showCastDevicePicker")
        idle(1000)
        // Takes the first dialog fragment whose class name contains "MediaRoute". If none is
        // found, the print shows null and the ?. calls do nothing.
        val picker = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull { it.javaClass.name.contains("MediaRoute") }
        println("  device picker: ${picker?.javaClass?.simpleName} " + (picker?.dialog?.window?.decorView?.let { AppRun.texts(it) } ?: ""))
        picker?.dismiss()
        call(cast, "startCastControlActivity")
        // Prints the component of the next activity start that Robolectric recorded, or null if
        // there was none.
        println("  started: ${shadowOf(app).nextStartedActivity?.component?.className}")

        // One themed context binds the host's React context to MainActivity for every view created
        // below.
        val themed = ThemedReactContext(host.context, activity)
        fun card(id: String, title: String) = JavaOnlyMap.of("id", id, "title", title)
        val sections = JavaOnlyArray.of(
            JavaOnlyMap.of("title", "Continue watching", "items",
                JavaOnlyArray.of(card("s1", "Harbour Lights"), card("s2", "Southern Line"), card("s3", "The Crossing"))),
            JavaOnlyMap.of("title", "Drama", "items",
                JavaOnlyArray.of(card("d1", "Coastline"), card("d2", "Night Shift"), card("d3", "Tidewater"), card("d4", "Ridge"))),
            JavaOnlyMap.of("title", "Documentaries", "items", JavaOnlyArray.of(card("o1", "Deep South"), card("o2", "Kea"))))
        // Three sections of 3, 4 and 2 cards, with spacing, title size and preview height as
        // numbers.
        val catalog = view(host.viewManagers.getValue("RNCatalogView"), themed, 11,
            JavaOnlyMap.of("data", sections, "cardSpacing", 12.0, "titleSize", 22.0, "previewHeight", 40.0), activity, "rn-02-catalog.png")
        (((catalog as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(1) as ViewGroup).let { row ->
            (row.getChildAt(1) as ViewGroup).getChildAt(1).performClick()
        }
        // Commands are sent by name, with an empty argument array.
        host.viewManagers.getValue("RNCatalogView").receiveCommandAny(catalog, "scrollToTop")

        // 1_800_000 ms is 30 minutes, and integer division then multiplication floors now to the
        // half hour. For example, 3_700_000 becomes 3_600_000.
        val now = System.currentTimeMillis() / 1_800_000 * 1_800_000
        // Times are offsets in minutes from that half hour. p1 at -60 for 90 minutes ends 30
        // minutes after it, and duration is in seconds (90 gives 5400.0).
        fun program(id: String, title: String, from: Int, minutes: Int) = JavaOnlyMap.of("id", id, "title", title,
            "startTime", (now + from * 60_000L).toDouble(), "endTime", (now + (from + minutes) * 60_000L).toDouble(), "duration", minutes * 60.0)
        // At 150 px for each 30-minute interval, one minute is 5 px wide. selectedChannelId keeps
        // its surrounding spaces, just as JavaScript passed it.
        val epg = view(host.viewManagers.getValue("EPGView"), themed, 12, JavaOnlyMap.of(
            "props", JavaOnlyMap.of("intervalMinutes", 30.0, "pixelsPerInterval", 150.0, "channels", JavaOnlyArray.of(
                JavaOnlyMap.of("id", "c1", "name", "One", "programs", JavaOnlyArray.of(program("p1", "Breakfast", -60, 90),
                    program("p2", "News at Noon", 30, 30), program("p3", "The Chase", 60, 60))),
                JavaOnlyMap.of("id", "c2", "name", "Two", "programs", JavaOnlyArray.of(program("p4", "Cartoons", -60, 60),
                    program("p5", "Movie: The Bay", 0, 120))),
                JavaOnlyMap.of("id", "c3", "name", "Duke", "programs", JavaOnlyArray.of(program("p6", "Rugby Replay", -30, 150))))),
            "selectedChannelId", " c2 ", "initialScrollLeftPaddingOffset", 40.0), activity, "rn-03-epg.png")
        host.viewManagers.getValue("EPGView").receiveCommandAny(epg, "1")
        // Under the EPG's second child, child 0 is taken as the programme grid, and a click on its
        // first child is performed.
        val grid = ((epg as ViewGroup).getChildAt(1) as ViewGroup).getChildAt(0) as ViewGroup
        grid.getChildAt(0).performClick()
        (epg.getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        // The video modules run last, after the views above are in the activity, using the same
        // host and themed context.
        videoModules(host, themed, activity)
        println("emitted in all: ${host.emitted.size}")
    }

    /** The com.ixletor video modules: a player with client-side ads, bookmarks, a companion banner, a microdrama view. */
    private fun videoModules(host: RnHost, themed: ThemedReactContext, activity: MainActivity) {
        // A 300x250 PNG with a solid fill and white text (colour -1 is opaque white), which the
        // local server later returns for banner.png.
        val banner = ByteArrayOutputStream().also { out ->
            Bitmap.createBitmap(300, 250, Bitmap.Config.ARGB_8888).apply {
                eraseColor(0xFF1E88E5.toInt())
                Canvas(this).drawText("Companion ad 300x250", 20f, 130f, Paint().apply { color = -1; textSize = 24f })
            }.compress(Bitmap.CompressFormat.PNG, 100, out)
        }.toByteArray()
        // One linear ad break 5 seconds in, holding a single ad 3 seconds long.
        val vmap = """<vmap:VMAP xmlns:vmap="http://www.iab.net/videosuite/vmap" version="1.0">
            <vmap:AdBreak timeOffset="00:00:05.000" breakType="linear" breakId="midroll-1"><vmap:AdSource id="s1">
            <vmap:VASTAdData><VAST version="3.0"><Ad id="ad-1"><InLine><AdSystem>GAM</AdSystem><AdTitle>ad-1</AdTitle><Creatives>
            <Creative id="c1" adId="a-c1"><Linear><Duration>00:00:03</Duration></Linear></Creative></Creatives></InLine></Ad></VAST>
            </vmap:VASTAdData></vmap:AdSource></vmap:AdBreak></vmap:VMAP>""".toByteArray()
        // show.mpd comes from the test resources, and the !! fails if it is absent there.
        val files = mapOf("/show.mpd" to javaClass.getResource("/ixletor/show.mpd")!!.readBytes(), "/ads.vmap" to vmap, "/banner.png" to banner)
        // Port 0 lets the system choose a free port, which base reads back once the server is
        // bound.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every path answers 200 with its whole body, and the declared length matches the bytes
        // written.
        files.forEach { (path, body) -> server.createContext(path) { it.sendResponseHeaders(200, body.size.toLong()); it.responseBody.use { o -> o.write(body) } } }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        // host.call waits up to 10 seconds of real time, idling the looper, for the promise to
        // settle.
        fun js(module: NativeModule, method: String, vararg args: Any?) =
            host.call(module, method, *args).also { println("${module.name}.$method(${args.joinToString()}) ${it.result}") }
        // Takes the first public method whose parameter count matches the arguments exactly, then
        // gives the looper 100 ms.
        fun send(module: NativeModule, method: String, vararg args: Any?) {  // a method that answers with events, not a promise
            module.javaClass.methods.first { it.name == method && it.parameterCount == args.size }.invoke(module, *args)
            idle(100); println("${module.name}.$method(${args.joinToString()}) sent")
        }
        // Up to 300 rounds of 10 ms sleep plus 10 ms of looper time, about 3 seconds of each. Once
        // a match is seen the remaining rounds do nothing, and it returns silently if none ever
        // comes.
        fun waitFor(event: String, text: String) {
            repeat(300) { if (host.emitted.none { it.startsWith(event) && text in it }) { Thread.sleep(10); idle(10) } }
        }

        // Every player call passes 0 as the player's ID, matching the player made by createPlayer.
        val player = host.module<NativeModule>("QpNxgPlayer")
        js(player, "createPlayer", JavaOnlyMap.of("mediaURL", "$base/show.mpd", "mediaType", "DASH", "contentID", "show-1",
            "adTagUrl", "$base/ads.vmap", "bookmarkEndpointUrl", "https://bm.example"))
        js(player, "attachListener", 0)
        js(player, "play", 0)
        // Playback must report started before the cue points are read.
        waitFor("stateChange", "state=started")
        js(player, "getCuePoints", 0)
        // 6000 ms of looper time passes the break's 5-second offset, and the next 3000 ms pass its
        // 3-second ad, so isAdPlaying is read on both sides.
        idle(6000)
        js(player, "isAdPlaying", 0)
        idle(3000)
        js(player, "isAdPlaying", 0)
        js(player, "getCurrentTimeInWindowMs", 0)
        // Seeks and reads the current time again, so both positions are printed.
        js(player, "seek", 0, 120_000)
        js(player, "getCurrentTimeInWindowMs", 0)
        js(player, "getAvailableTrackVariants", 0, "AUDIO")
        js(player, "getSelectedTrack", 0, "VIDEO")
        // Selects the "mi" audio variant and then reads back the selected audio track.
        js(player, "setPreferredTrackVariant", 0, "AUDIO", JavaOnlyMap.of("id", "a-mi", "language", "mi", "role", "ALTERNATE", "type", "AUDIO"))
        js(player, "getSelectedTrack", 0, "AUDIO")
        js(player, "getStreamInformation", 0)
        js(player, "emitPlayerState", 0)

        val auth = host.module<NativeModule>("QPNxgPlatformAuthorizer")
        // A token request is answered on a new thread, so the emit returns first. The callbackID
        // from its payload pairs the answer with the request.
        host.onEmit = { name, params ->
            if (name == "fetchUserAuthorizationToken") Thread {
                host.call(auth, "completeUserAuthTokenFetch", (params as JavaOnlyMap).getInt("callbackID"), "user-ann", null)
            }.start()
        }
        js(auth, "initWithConfig", JavaOnlyMap.of("endpointUrl", "https://auth.example", "clientId", "app"), false, null)
        val bookmarks = host.module<NativeModule>("QPNxgBookmarkService")
        js(bookmarks, "initializeBookmarkService", JavaOnlyMap.of("endpointUrl", "https://bm.example"))
        // A second show's bookmark, put directly, so that the count below covers both it and the
        // player's.
        js(bookmarks, "putBookmark", "show-2", 300.0, "s1", "ep-4", null, "live", 1, 4, "episode")
        js(player, "pause", 0)
        idle(100)
        Thread.sleep(300)  // the player's bookmark on pause goes to the service
        // The count is read before and after show-2's bookmark is deleted.
        js(bookmarks, "getBookmark", "show-1")
        js(bookmarks, "getBookmarkCount")
        js(bookmarks, "deleteBookmark", "show-2", "ep-4", null, null)
        js(bookmarks, "getBookmarkCount")
        js(player, "stop", 0)

        // Cast: the manager (no receiver in reach here) and the user's token for the receiver, from JavaScript.
        val cast = host.module<NativeModule>("QPNxgCastAuthorizer")
        // Each of these methods is called with no arguments, in the order listed.
        for (m in listOf("initWithConfig", "isConfigured", "getCastState", "getCastPlaybackState", "getDeviceName", "getPlayerID")) js(cast, m)
        js(cast, "authorizeUserData", JavaOnlyMap.of("castDeviceID", "living-room", "platformClient", JavaOnlyMap.of("id", "phone-1", "type", "android")))

        // Amazon Publisher Services: video bids for a preroll slot (the platform's APS server takes bids for it) and one it doesn't.
        PlatformBackend.addAdSlot("preroll", "p250")
        // Two impressions are requested. Only "preroll" was registered as a slot above, and
        // "midroll" was not. tmax is 800.
        js(host.module<NativeModule>("QPNxgAPSService"), "getAmazonPublisherServicesBids", "https://aps.example", JavaOnlyMap.of("id", "req-1",
            "application", JavaOnlyMap.of("bundle", "com.symenex", "storeURL", "https://play.google.com/store/apps/details?id=com.symenex"),
            "device", JavaOnlyMap.of("ifa", "ad-id-1", "limitAdTracking", false), "regulation", JavaOnlyMap.of("usPrivacy", "1YNN"),
            "imps", JavaOnlyArray.of(JavaOnlyMap.of("impressionID", "preroll", "w", 640, "h", 360, "mimes", JavaOnlyArray.of("video/mp4")),
                JavaOnlyMap.of("impressionID", "midroll", "w", 640, "h", 360)), "tmax", 800))

        // A companion banner whose image URL points at this machine's server.
        val vast = """<VAST version="3.0"><Ad id="ad-1"><InLine><Creatives><Creative><CompanionAds>
            <Companion width="300" height="250"><StaticResource creativeType="image/png">$base/banner.png</StaticResource>
            <CompanionClickThrough>https://example.org/offer</CompanionClickThrough></Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>"""
        // The ready check waits for bannerViewDidPresentAd before the screenshot, so the fetched
        // image is drawn.
        val view = view(host.viewManagers.getValue("QpNxgBannerView"), themed, 13, JavaOnlyMap.of("playerID", 0, "width", 300, "height", 250,
            "adCuepointEvent", JavaOnlyMap.of("vastXml", vast)), activity, "rn-04-banner.png") { host.emitted.any { it.startsWith("bannerViewDidPresentAd") } }
        ((view as ViewGroup).getChildAt(0)).performClick()

        // A microdrama series as JavaScript passes it: the view's settings ("config") and its episodes ("data").
        val drama = view(host.viewManagers.getValue("MicrodramaView"), themed, 14, JavaOnlyMap.of(
            "config", JavaOnlyMap.of("endBehaviour", "repeat", "isFavorite", true, "isSubscribed", false),
            "data", JavaOnlyMap.of("title", "The Heir Returns", "description", "A series in one-minute episodes", "videos", JavaOnlyArray.of(
                JavaOnlyMap.of("mediaUrl", "$base/show.mpd", "episodeNumber", 1, "isEntitledToPlay", true, "mediaType", "DASH", "title", "The wedding"),
                JavaOnlyMap.of("mediaUrl", "$base/show.mpd", "episodeNumber", 2, "isEntitledToPlay", false, "mediaType", "DASH", "title", "The will")))),
            activity, "rn-05-microdrama.png") { host.emitted.any { it.startsWith("onPlaybackStateChange") } }
        // Later episodes ("data") from JavaScript reach the composed view, which reports the first of them.
        (host.viewManagers.getValue("MicrodramaView") as ViewManager<View, *>).updateProperties(drama, ReactStylesDiffMap(JavaOnlyMap.of(
            "data", JavaOnlyMap.of("title", "The Heir Returns", "videos", JavaOnlyArray.of(JavaOnlyMap.of("mediaUrl", "$base/show.mpd",
                "episodeNumber", 3, "isEntitledToPlay", true, "mediaType", "DASH", "title", "The return"))))))
        // check throws if no onEpisodeChange carries episodeNumber=3.0. The integer 3 passed in is
        // reported as a double.
        idle(500)
        check(host.emitted.any { it.startsWith("onEpisodeChange") && "episodeNumber=3.0" in it })

        // Content authorization: the platform knows show-1's stream and licence.
        PlatformBackend.addContent("show-1", PlatformBackend.Content("$base/show.mpd", "$base/license"))
        val content = host.module<NativeModule>("QPNxgContentAuthorizer")
        js(content, "initWithConfig", JavaOnlyMap.of("endpointUrl", "https://content.example", "clientId", "app"))
        js(content, "ensureClientRegistration")
        // Asks to authorize show-1, whose stream and licence were registered just before.
        js(content, "authorizePlayback", JavaOnlyMap.of("mediaID", "show-1", "mediaType", "dash", "consumptionType", "vod", "catalogType", "episode"), null)

        // Analytics: the application session, a playback session opened and ended; what the providers' collector got.
        val analytics = host.module<NativeModule>("QPNxgAnalytics")
        // The analytics endpoint is on the local server, followed by the application's name and
        // version.
        js(analytics, "initWithConfig", JavaOnlyMap.of("pritenixConfiguration", JavaOnlyMap.of("appId", "handset", "endpoint", "$base/analytics")), JavaOnlyMap.of("application", JavaOnlyMap.of("name", "handset", "version", "1.0")), null)
        // start answers with events, not a promise, so it goes through send.
        send(analytics, "start", 1200.0, 300.0, null)
        js(analytics, "createPlaybackSession")
        val playback = host.module<NativeModule>("QPNxgPlaybackSession")
        // A playback session with ID 0 is opened with content metadata and then stopped.
        send(playback, "start", 0, JavaOnlyMap.of("contentId", "show-1", "title", "Harbour Lights"))
        send(playback, "stop", 0, null)
        idle(100)
        // Lists each report the analytics backend collected, as session and event.
        println("  analytics reports: " + application.AnalyticsBackend.reports.joinToString { "${it.session} ${it.event}" })

        // A download of the stream's manifest, on a validated network (media3 waits for that), then the list.
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        // The active network is given the validated capability before the download is enqueued.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
        val downloads = host.module<NativeModule>("QpNxgDownloadManager")
        js(downloads, "attachListener")
        // The banner PNG is enqueued as mp4 media under the ID clip-1.
        js(downloads, "enqueueDownload", JavaOnlyMap.of("mediaURL", "$base/banner.png", "mediaType", "mp4", "id", "clip-1", "metadata", "Clip one"))
        // Waits, in the same 300 rounds of 10 ms, for a COMPLETED download change before listing
        // the downloads.
        repeat(300) { if (host.emitted.none { it.startsWith("onDownloadChanged") && "COMPLETED" in it }) { Thread.sleep(10); idle(10) } }
        js(downloads, "getAllDownloads")

        // The network speed test against this machine's server, and the device's information.
        send(host.module<NativeModule>("QPNxgNetworkSpeedDetector"), "measureNetworkSpeed",
            JavaOnlyMap.of("low", "$base/banner.png", "medium", "$base/show.mpd", "high", "$base/banner.png"))
        waitFor("networkSpeedDetectionComplete", "")
        // Prints the last speed-detection event, or null if none arrived.
        println("  " + host.emitted.lastOrNull { it.startsWith("networkSpeedDetection") })
        val device = host.module<NativeModule>("QPNxgDeviceInformation")
        for (m in listOf("getTotalCPUCoreCount", "getTotalRamInGB", "supportedVideoCodecs", "getDeviceCapability")) js(device, m)
        // stop(0) closes the server at once, after the last call that used it.
        server.stop(0)
    }

    /** Runs SplashVideoDownloadWorker as WorkManager would, against a local server serving [body]. */
    private fun download(app: Context, splash: NativeModule, body: ByteArray, valid: Boolean) {
        // Each download gets its own server on a free port, stopped once the worker returns.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/splash.mp4") { it.sendResponseHeaders(200, body.size.toLong()); it.responseBody.use { out -> out.write(body) } }
        server.start()
        // The same key that names the stored video, so the worker's result replaces the file
        // MainActivity found.
        val key = SplashConfigStore.getInstance(app).videoKey(app)
        // The metadata is registered for this .tmp path next to the video file.
        val temp = File(app.filesDir, SplashConfigStore.fileName(key) + ".tmp").absolutePath
        if (valid) {
            // What the device's media retriever reads from a real video file.
            ShadowMediaMetadataRetriever.addMetadata(temp, MediaMetadataRetriever.METADATA_KEY_DURATION, "6000")
            ShadowMediaMetadataRetriever.addMetadata(temp, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes")
        } else {
            // reset clears every path's metadata, so the earlier valid entry no longer applies.
            ShadowMediaMetadataRetriever.reset()
        }
        // The JSON's id and urn carry the body size, so 200,000 bytes gives splash-200000.
        val request = SplashVideoDownloadWorker.buildRequest("http://127.0.0.1:${server.address.port}/splash.mp4",
            """{"id":"splash-${body.size}","key":"${key.label()}","urn":"urn:splash:${body.size}"}""", key)
        // One single-thread executor serves as both the background executor and the task executor.
        val executor = Executors.newSingleThreadExecutor()
        // No tags, attempt count 0 and generation 0. The progress and foreground updaters throw if
        // the worker ever calls them.
        val worker = SplashVideoDownloadWorker(app, WorkerParameters(request.id, request.workSpec.input, emptyList(),
            WorkerParameters.RuntimeExtras(), 0, 0, executor, WorkManagerTaskExecutor(executor),
            WorkerFactory.getDefaultWorkerFactory(), { _, _, _ -> error("no progress") }, { _, _, _ -> error("no foreground") }))
        // doWork is a suspend function, so runBlocking runs it to completion on this thread.
        val result = runBlocking { worker.doWork() }
        server.stop(0)
        // Prints the stored file's length, the ID saved for the key, and the corruption count (0
        // when unset).
        val prefs = app.getSharedPreferences("SplashVideoPrefs", Context.MODE_PRIVATE)
        println("SplashVideoDownloadWorker (${body.size} bytes): $result; stored ${File(app.filesDir, SplashConfigStore.fileName(key)).length()} bytes, " +
            "${SplashConfigStore.idKey(key)}=${prefs.getString(SplashConfigStore.idKey(key), null)}, VideoCorruptionCount=${prefs.getInt("VideoCorruptionCount", 0)}")
        // The splash state after each download shows how the worker's result was recorded.
        call(splash, "getSplashState")
    }

    /**
     * The cast lets any manager take a string command, with an empty argument array.
     */
    @Suppress("UNCHECKED_CAST")
    private fun ViewManager<*, *>.receiveCommandAny(view: View, command: String) =
        (this as ViewManager<View, *>).receiveCommand(view, command, JavaOnlyArray())

    /** Creates a view as React Native's UIManager does, with JavaScript's props, and draws it. */
    @Suppress("UNCHECKED_CAST")
    private fun view(manager: ViewManager<*, *>, themed: ThemedReactContext, tag: Int, props: JavaOnlyMap,
                     activity: MainActivity, png: String, ready: () -> Boolean = { true }): View {
        // Tag, themed context, no initial props or state, and a fresh responder handler, as the UI
        // manager creates views.
        val view = (manager as ViewManager<View, *>).createView(tag, themed, null, null, JSResponderHandler())
        // Props are applied before the view is attached and laid out at 1080x1200.
        manager.updateProperties(view, ReactStylesDiffMap(props))
        activity.addContentView(view, FrameLayout.LayoutParams(1080, 1200))
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1200)
        idle(500)
        // Waits up to 300 rounds (about 3 seconds real and 3 seconds of looper time) for ready.
        // The default of true skips the wait.
        repeat(300) { if (!ready()) { Thread.sleep(10); idle(10) } }
        AppRun.writePng(view, File(dir, png))
        // Prints the manager's name and the texts found in the drawn view.
        println("screen $png (${manager.name}): " + AppRun.texts(view).joinToString(" | "))
        return view
    }

    /**
     * Depth-first search that checks the view itself first and then each child in order, returning
     * the first match.
     */
    private fun <T : View> View.findViewWithClass(type: Class<T>): T? = when {
        type.isInstance(this) -> type.cast(this)
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findViewWithClass(type) }
        else -> null
    }
}
