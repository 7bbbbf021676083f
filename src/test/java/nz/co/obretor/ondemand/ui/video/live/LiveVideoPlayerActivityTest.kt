package nz.co.obretor.ondemand.ui.video.live

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.base.BaseActivity
import nz.co.obretor.ondemand.ui.home.HomeActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Live TV's "Watch live" on a channel opens the live player, whose position advances on the channel's live source; its controls move behind the live edge and back. */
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
        channels.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.live_channel_watch).performClick()
        val player = AppRun.follow(home) as LiveVideoPlayerActivity
        val video = player.mVideoPlayer!!
        assertTrue(AppRun.pumpUntil(30000) { video.updatePosition() > 16000 })
        // The controls' rewind goes 15 s behind the live edge, and "Go live" back to it.
        player.findViewById<View>(R.id.playerController_rewindButton).performClick()
        assertTrue(video.duration - video.updatePosition() >= 14000)
        player.findViewById<View>(R.id.playerController_forwardToLiveButton).performClick()
        assertTrue(video.duration - video.updatePosition() < 1000)
    }

    /** A channel whose player page can't be had: offline it shows the offline dialog, online the service error; nothing plays. */
    @Test
    fun missingChannelShowsItsError() {
        AppRun.useStandInServer()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        val intent = Intent(RuntimeEnvironment.getApplication(), LiveVideoPlayerActivity::class.java).putExtra("key.path", "/livetv/no-such-channel")
        for ((online, tag) in listOf(false to BaseActivity.RETRY_DIALOG_TAG, true to BaseActivity.SERVICE_ERROR_DIALOG_TAG)) {
            val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
                .also { if (online) shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
            val player = Robolectric.buildActivity(LiveVideoPlayerActivity::class.java, intent).setup().get()
            assertTrue(tag, AppRun.pumpUntil { player.supportFragmentManager.findFragmentByTag(tag) != null })
            assertFalse(player.mVideoPlayer!!.isPlaying())
        }
    }
}
