package nz.co.obretor.ondemand.play.ui.video

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.brightcove.player.event.EventType
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.welveza.core4.conductor.extensions.getCurrentController
import java.lang.reflect.Proxy
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.home.HomeActivity
import nz.co.obretor.ondemand.ui.home.HomeController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Home's "Live Now" tile opens the live episode's player (NavigateEvent LIVE_VIDEO), which plays its live stream at
 * the live edge; the controls rewind behind it (DVR) and "Go live" brings the presenter back to it. A live episode's
 * page that can't be had shows the playback error. The player's events reach the controller's listeners (errors, a lost
 * connection, IMA's ads manager and its ad events).
 */
@RunWith(RobolectricTestRunner::class)
class LiveEpisodePlayerActivityTest {

    @Before
    fun signIn() {
        AppRun.useStandInServer()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        // The device is online (LiveEpisodeEventListener pauses the player on a lost connection).
        AppRun.setOnline(true)
    }


    /** Opens the live episode from home's "Live Now" tile and plays it past [ms]. */
    private fun play(ms: Int = 16000): Pair<LiveEpisodePlayerActivity, LiveEpisodeVideoPlayerController> {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val belts = (home.router!!.getCurrentController() as HomeController).beltContainer!!
        assertTrue(AppRun.pumpUntil { belts.childCount > 3 })
        val live = belts.getChildAt(3).findViewById<RecyclerView>(R.id.belt_recycler)
        assertTrue(AppRun.pumpUntil { live.findViewHolderForAdapterPosition(0) != null })
        live.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val player = AppRun.follow(home) as LiveEpisodePlayerActivity
        val controller = player.router!!.backstack.first().controller as LiveEpisodeVideoPlayerController
        assertTrue(AppRun.pumpUntil(30000) { controller.videoPlayer!!.updatePosition() > ms })
        return player to controller
    }

    @Test
    fun liveTilePlaysAtTheLiveEdge() {
        val (player, controller) = play()
        val video = controller.videoPlayer!!
        assertTrue(video.duration - video.updatePosition() < 1000)
        println("live episode (${player.intent.getStringExtra("key.path")}): ${controller.labelView?.text?.toString()?.replace('\n', ' ')}")
        controller.view!!.findViewById<View>(R.id.playerController_rewindButton).performClick()
        assertTrue(video.duration - video.updatePosition() >= 14000)
        // The seek's event reaches the presenter (LiveEpisodePlayerEventListener): it keeps the position behind the edge.
        assertEquals(video.updatePosition(), controller.presenter.lastPosition)
        controller.view!!.findViewById<View>(R.id.playerController_forwardToLiveButton).performClick()
        assertTrue(video.duration - video.updatePosition() < 1000)
        assertTrue(video.isPlaying())
    }

    @Test
    fun errorsAndALostConnection() {
        val (player, controller) = play(3000)
        val video = controller.videoPlayer!!
        val emitter = video.videoView.eventEmitter
        // A first DRM error shows the error; a later one with a code is a missing source.
        val error = { player.supportFragmentManager.findFragmentByTag(BaseVideoPlayerController.TAG_PLAYBACK_ERROR) as DialogFragment? }
        emitter.emit(EventType.ERROR, mapOf("errorMessage" to "DRMS licence refused"))
        assertTrue(OnDemandApp.instance.drmErrorHandled && !video.isPlaying())
        assertTrue(AppRun.pumpUntil { error() != null })
        error()!!.dismiss()
        assertTrue(AppRun.pumpUntil { error() == null })
        emitter.emit(EventType.ERROR, mapOf("errorMessage" to "source gone", "errorCode" to 404))
        assertTrue(AppRun.pumpUntil { error() != null })
        // Offline, the next progress pauses the player, keeps its position (DVR) and shows the offline dialog.
        video.play()
        AppRun.setOnline(false)
        assertTrue(AppRun.pumpUntil { !video.isPlaying() })
        assertEquals(video.currentPosition(), controller.presenter.lastPosition)
        assertTrue(AppRun.pumpUntil { player.supportFragmentManager.findFragmentByTag(BaseVideoPresenter.RETRY_DIALOG_TAG) != null })
        println("errors: DRM error shown, missing source shown; offline: paused at ${OnDemandVideoPlayerController.format(controller.presenter.lastPosition)}, kept, offline dialog")
    }

    @Test
    fun imaAdCountsDownOverThePlayer() {
        val (_, controller) = play(2000)
        val listeners = mutableListOf<AdEvent.AdEventListener>()
        var progress = VideoProgressUpdate(12000, 30000)
        val adsManager = Proxy.newProxyInstance(AdsManager::class.java.classLoader, arrayOf(AdsManager::class.java)) { _, method, args ->
            when (method.name) {
                "addAdEventListener" -> listeners.add(args[0] as AdEvent.AdEventListener).let { null }
                "getAdProgress" -> progress
                else -> null
            }
        } as AdsManager
        controller.videoPlayer!!.videoView.eventEmitter.emit("adsManagerLoaded", mapOf("adsManager" to adsManager))
        assertSame(adsManager, controller.adsManager)
        fun emit(type: AdEvent.AdEventType) = listeners.forEach { l -> l.onAdEvent(Proxy.newProxyInstance(AdEvent::class.java.classLoader,
            arrayOf(AdEvent::class.java)) { _, m, _ -> if (m.name == "getType") type else null } as AdEvent) }
        emit(AdEvent.AdEventType.STARTED)
        emit(AdEvent.AdEventType.AD_PROGRESS)
        val countdown = controller.clickTarget as TextView
        val overlay = countdown.parent as View
        assertTrue(overlay.visibility == View.VISIBLE && countdown.text.endsWith(" 18 seconds"))
        val at18 = countdown.text
        progress = VideoProgressUpdate(29500, 30000)
        emit(AdEvent.AdEventType.AD_PROGRESS)
        println("ad countdown: $at18, then ${countdown.text}")
        assertFalse(countdown.text.contains("seconds"))
        emit(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED)
        assertEquals(View.GONE, overlay.visibility)
        assertFalse(controller.presenter.adInProgress)
    }

    @Test
    fun missingPageShowsTheError() {
        val player = Robolectric.buildActivity(LiveEpisodePlayerActivity::class.java, Intent().putExtra("key.path", "/shows/netball-live/s9e9")).setup().get()
        assertTrue(AppRun.pumpUntil { player.supportFragmentManager.findFragmentByTag(BaseVideoPlayerController.TAG_PLAYBACK_ERROR) != null })
        assertFalse((player.router!!.backstack.first().controller as LiveEpisodeVideoPlayerController).videoPlayer!!.isPlaying())
    }
}
