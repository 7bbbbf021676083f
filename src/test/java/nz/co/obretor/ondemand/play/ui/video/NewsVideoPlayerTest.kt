package nz.co.obretor.ondemand.play.ui.video

import android.os.Parcel
import app.player.NewsClickListener
import com.brightcove.player.event.EventType
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import java.lang.reflect.Proxy
import com.google.android.exoplayer2.metadata.Metadata
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.support.nielsen.NielsenTracker
import nz.co.obretor.ondemand.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Home's News tile (NEWS_VIDEO through BaseActivity) opens NewsPlayerActivity, whose controller plays it through its presenter from its player page. */
@RunWith(RobolectricTestRunner::class)
class NewsVideoPlayerTest {

    @Before
    fun signIn() {
        AppRun.useStandInServer()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        // The device is online (NewsEventListener2 pauses the player on a lost connection).
        AppRun.setOnline(true)
    }

    /** A NEWS_VIDEO for a page at [href] that no news video came with. */
    private fun open(href: String): NewsPlayerActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val event = NavigateEvent(1, NavigateEvent.Screen.NEWS_VIDEO, NavigateEvent.Screen.NEWS, href)
        OnDemandApp.instance.eventBus().post(event)
        return AppRun.follow(home) as NewsPlayerActivity
    }

    /** Opens home's News tile. */
    private fun play(): NewsVideoPlayerController {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertTrue(AppRun.pumpUntil { "Storm closes the harbour bridge" in AppRun.texts(home.window.decorView) })
        AppRun.tapTile(home.window.decorView, "Storm closes the harbour bridge")
        return (AppRun.follow(home) as NewsPlayerActivity).router!!.backstack.first().controller as NewsVideoPlayerController
    }

    @Test
    fun newsVideoPlays() {
        val controller = play()
        // The presenter picked the stream and follows its position (Play tracked once it moved).
        assertTrue(AppRun.pumpUntil { controller.presenter.lastPosition > 5_000 })
        assertTrue(controller.presenter.videoState().controlsVisible)
        println("news video plays: ${controller.labelView?.text} (${controller.presenter.brightcoveVideo?.sources?.first()?.url})")
    }

    @Test
    fun missingNewsVideoShowsError() {
        val player = open("/api/v5/android/play/page/news/no-such-video")
        assertTrue(AppRun.pumpUntil { player.supportFragmentManager.findFragmentByTag(BaseVideoPlayerController.TAG_PLAYBACK_ERROR) != null })
    }

    /**
     * The player's ad events reach the news listeners: an ad break (NewsVideoEventListener) holds the player and stops
     * Nielsen past the content's start, and Nielsen follows the break's progress (NewsEventListener).
     */
    @Test
    fun adEventsReachTheListener() {
        val controller = play()
        assertTrue(AppRun.pumpUntil { controller.presenter.lastPosition > 1_000 })
        val emitter = controller.videoPlayer!!.videoView.eventEmitter
        emitter.emit(EventType.AD_BREAK_STARTED)
        assertTrue(controller.presenter.videoState().ended && NielsenTracker.getInstance().appSdk!!.isStopped)
        emitter.emit(EventType.AD_PROGRESS, mapOf("progressBarPlayheadPosition" to 7_000))
        assertEquals(7, NielsenTracker.getInstance().playheadPosition)
        println("ad break: Nielsen stopped, at ${NielsenTracker.getInstance().playheadPosition} s of the break")
        // The stream's metadata names a 30 s ad: the controls stay blocked until a second past its end.
        val ad = object : Metadata.Entry { override fun describeContents() = 0; override fun writeToParcel(p: Parcel, f: Int) = Unit
            override fun toString() = "ad durationMs=30000]" }
        val at = controller.videoPlayer!!.currentPosition()
        controller.videoPlayer!!.videoView.videoDisplay.onMetadata(Metadata(ad))
        assertEquals(at + 31_000, controller.unblockPosition)
    }

    /**
     * The player's events reach NewsVideoEventListener from the start: the set video has the controls report to the
     * controller and is followed until it plays, a seek marks the stream buffered, the end marks the video finished;
     * NewsClickListener's replay then plays it from its start, and its last action closes the player.
     */
    @Test
    fun playerEventsReachTheVideoEventListener() {
        val controller = play()
        val presenter = controller.presenter
        assertTrue(AppRun.pumpUntil { presenter.lastPosition > 1_000 })
        assertTrue(controller.holder!!.onShowCallback != null && !presenter.videoState().isReloading && !presenter.videoState().isBuffered)
        controller.seekPlayer(147_000, true)
        assertTrue(presenter.videoState().isBuffered)
        assertTrue(AppRun.pumpUntil { presenter.isFinished })
        println("news events: sought to ${OnDemandVideoPlayerController.format(147_000)} (buffered), finished at ${OnDemandVideoPlayerController.format(controller.getCurrentPosition())}")
        NewsClickListener(controller, 0).onClick(null)
        assertTrue(AppRun.pumpUntil { presenter.lastPosition in 1..5_000 })
        println("replayed: at ${OnDemandVideoPlayerController.format(presenter.lastPosition)}")
        NewsClickListener(controller, 4).onClick(null)
        assertTrue(controller.activity!!.isFinishing)
    }

    /**
     * The IMA plugin's ads manager ("adsManagerLoaded") gets AdEventDispatcher and AdErrorDispatcher: an ad that starts
     * holds the player under its countdown, Nielsen follows the ad, and the content resumes after it.
     */
    @Test
    fun imaAdEventsReachTheDispatcher() {
        val controller = play()
        val presenter = controller.presenter
        assertTrue(AppRun.pumpUntil { presenter.lastPosition > 1_000 })
        val listeners = mutableListOf<Any>()
        var progress = VideoProgressUpdate(0, 30_000)
        val manager = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AdsManager::class.java)) { _, method, args ->
            when (method.name) {
                "addAdEventListener", "addAdErrorListener" -> listeners.add(args!![0])
                "getAdProgress" -> progress
                else -> null
            }
        } as AdsManager
        controller.videoView!!.eventEmitter.emit("adsManagerLoaded", mapOf("adsManager" to manager))
        assertTrue(controller.adsManager === manager && listeners.filterIsInstance<AdErrorEvent.AdErrorListener>().size == 1)
        val dispatcher = listeners.filterIsInstance<AdEvent.AdEventListener>().single()
        fun event(type: AdEvent.AdEventType) = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AdEvent::class.java)) { _, method, _ ->
            if (method.name == "getType") type else null } as AdEvent
        // The video waits for its ads (the served news video asks for none).
        presenter.adsPending = true
        dispatcher.onAdEvent(event(AdEvent.AdEventType.STARTED))
        assertTrue(presenter.adBreakActive && presenter.videoState().autoPlay && presenter.duration == 30_000)
        progress = VideoProgressUpdate(12_000, 30_000)
        dispatcher.onAdEvent(event(AdEvent.AdEventType.AD_PROGRESS))
        assertEquals(12, NielsenTracker.getInstance().playheadPosition)
        val held = presenter.lastPosition
        dispatcher.onAdEvent(event(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED))
        assertTrue(!presenter.adBreakActive && !presenter.adsPending && !presenter.videoState().autoPlay && NielsenTracker.getInstance().appSdk!!.isStopped)
        assertTrue(AppRun.pumpUntil { presenter.lastPosition > held + 1_000 })
        println("IMA ad: 30 s, at 12 s; content resumed from ${OnDemandVideoPlayerController.format(held)} to ${OnDemandVideoPlayerController.format(presenter.lastPosition)}")
    }
}
