package nz.co.obretor.ondemand.play.ui.video

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welveza.core4.conductor.extensions.getCurrentController
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.home.HomeActivity
import nz.co.obretor.ondemand.ui.home.HomeController
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Home's "Live Now" tile opens the live episode's player (NavigateEvent LIVE_VIDEO), which plays its live stream at
 * the live edge; the controls rewind behind it (DVR) and "Go live" brings the presenter back to it. A live episode's
 * page that can't be had shows the playback error.
 */
@RunWith(RobolectricTestRunner::class)
class LiveEpisodePlayerActivityTest {

    @Test
    fun liveTilePlaysAtTheLiveEdge() {
        AppRun.useStandInServer()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val belts = (home.router!!.getCurrentController() as HomeController).beltContainer!!
        assertTrue(AppRun.pumpUntil { belts.childCount > 3 })
        val live = belts.getChildAt(3).findViewById<RecyclerView>(R.id.belt_recycler)
        assertTrue(AppRun.pumpUntil { live.findViewHolderForAdapterPosition(0) != null })
        live.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val player = AppRun.follow(home) as LiveEpisodePlayerActivity
        val controller = player.router!!.backstack.first().controller as LiveEpisodeVideoPlayerController
        val video = controller.videoPlayer!!
        assertTrue(AppRun.pumpUntil(30000) { video.updatePosition() > 16000 })
        assertTrue(video.duration - video.updatePosition() < 1000)
        println("live episode (${player.intent.getStringExtra("key.path")}): ${controller.labelView?.text?.toString()?.replace('\n', ' ')}")
        controller.view!!.findViewById<View>(R.id.playerController_rewindButton).performClick()
        assertTrue(video.duration - video.updatePosition() >= 14000)
        controller.view!!.findViewById<View>(R.id.playerController_forwardToLiveButton).performClick()
        assertTrue(video.duration - video.updatePosition() < 1000)
        assertTrue(video.isPlaying())
    }

    @Test
    fun missingPageShowsTheError() {
        AppRun.useStandInServer()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        val player = Robolectric.buildActivity(LiveEpisodePlayerActivity::class.java, Intent().putExtra("key.path", "/shows/netball-live/s9e9")).setup().get()
        assertTrue(AppRun.pumpUntil { player.supportFragmentManager.findFragmentByTag(BaseVideoPlayerController.TAG_PLAYBACK_ERROR) != null })
        assertFalse((player.router!!.backstack.first().controller as LiveEpisodeVideoPlayerController).videoPlayer!!.isPlaying())
    }
}
