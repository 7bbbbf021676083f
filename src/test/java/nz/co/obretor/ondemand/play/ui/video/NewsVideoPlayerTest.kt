package nz.co.obretor.ondemand.play.ui.video

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Parcel
import com.brightcove.player.event.EventType
import com.google.android.exoplayer2.metadata.Metadata
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.model.embedded.NewsVideo
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.common.service.ContentServiceBroker
import nz.co.obretor.ondemand.support.nielsen.NielsenTracker
import nz.co.obretor.ondemand.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** A news video posted as NEWS_VIDEO opens NewsPlayerActivity, whose controller plays it through its presenter from its player page. */
@RunWith(RobolectricTestRunner::class)
class NewsVideoPlayerTest {

    @Before
    fun signIn() {
        AppRun.useStandInServer()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        // The device is online (NewsEventListener2 pauses the player on a lost connection).
        val connectivity = OnDemandApp.instance.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
    }

    private fun open(href: String, video: NewsVideo?): NewsPlayerActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val event = NavigateEvent(1, NavigateEvent.Screen.NEWS_VIDEO, NavigateEvent.Screen.NEWS, href, video?.id.orEmpty())
        event.extras.putSerializable("key.newsVideo", video)
        OnDemandApp.instance.eventBus().post(event)
        return AppRun.follow(home) as NewsPlayerActivity
    }

    private fun play(): NewsVideoPlayerController {
        val href = "/api/v5/android/play/page/news/news-harbour-storm"
        val video = ContentServiceBroker.instance.apiService.getPageByHref(href).blockingGet().embedded.values.filterIsInstance<NewsVideo>().first()
        return open(video.href!!, video).router!!.backstack.first().controller as NewsVideoPlayerController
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
        val player = open("/api/v5/android/play/page/news/no-such-video", null)
        assertTrue(AppRun.pumpUntil { player.supportFragmentManager.findFragmentByTag(BaseVideoPlayerController.TAG_PLAYBACK_ERROR) != null })
    }

    /** The player's ad events reach NewsEventListener: an ad break pauses Nielsen, and Nielsen follows the break's progress. */
    @Test
    fun adEventsReachTheListener() {
        val controller = play()
        assertTrue(AppRun.pumpUntil { controller.presenter.lastPosition > 1_000 })
        val emitter = controller.videoPlayer!!.videoView.eventEmitter
        emitter.emit(EventType.AD_BREAK_STARTED)
        assertTrue(controller.presenter.videoState().adPlayed && NielsenTracker.getInstance().appSdk!!.isStopped)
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
}
