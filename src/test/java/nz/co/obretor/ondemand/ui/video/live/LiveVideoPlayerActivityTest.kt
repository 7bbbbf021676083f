package nz.co.obretor.ondemand.ui.video.live

import androidx.recyclerview.widget.RecyclerView
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.home.HomeActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Live TV's "Watch live" on a channel opens the live player, whose position advances on the channel's live source. */
@RunWith(RobolectricTestRunner::class)
class LiveVideoPlayerActivityTest {

    @Test
    fun watchLivePlaysTheChannel() {
        AppRun.useStandInServer()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.bottomNavigationView!!.selectedItemId = R.id.bottom_navigation_live_tv
        val channels = home.findViewById<RecyclerView>(R.id.live_tv_channels)
        assertTrue(AppRun.pumpUntil { channels.findViewHolderForAdapterPosition(0) != null })
        channels.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.live_channel_watch).performClick()
        val player = AppRun.follow(home) as LiveVideoPlayerActivity
        assertTrue(AppRun.pumpUntil { (player.mVideoPlayer?.updatePosition() ?: 0) > 3000 })
    }
}
