package nz.co.obretor.ondemand.ui.video.live

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.base.BaseActivity
import nz.co.obretor.ondemand.ui.home.HomeActivity
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import android.os.SystemClock
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Live TV's "Watch live" on a channel opens the live player, whose position advances on the channel's live source; its controls move behind the live edge and back. */
@RunWith(RobolectricTestRunner::class)
class LiveVideoPlayerActivityTest {

    /** Opens the first channel's "Watch live" from Live TV and lets it play past [playedMs]. */
    private fun watchLive(playedMs: Int): LiveVideoPlayerActivity {
        AppRun.useStandInServer()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.bottomNavigationView!!.selectedItemId = R.id.bottom_navigation_live_tv
        val channels = home.findViewById<RecyclerView>(R.id.live_tv_channels)
        assertTrue(AppRun.pumpUntil { channels.findViewHolderForAdapterPosition(0) != null })
        channels.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.live_channel_watch).performClick()
        val player = AppRun.follow(home) as LiveVideoPlayerActivity
        assertTrue(AppRun.pumpUntil(30000) { player.mVideoPlayer!!.updatePosition() > playedMs })
        return player
    }

    @Test
    fun watchLivePlaysTheChannel() {
        val player = watchLive(16000)
        val video = player.mVideoPlayer!!
        // The controls' rewind goes 15 s behind the live edge, and "Go live" back to it.
        player.findViewById<View>(R.id.playerController_rewindButton).performClick()
        assertTrue(video.duration - video.updatePosition() >= 14000)
        player.findViewById<View>(R.id.playerController_forwardToLiveButton).performClick()
        assertTrue(video.duration - video.updatePosition() < 1000)
        // Under the player, the programme detail: what plays now, the channel's Facebook page and the share buttons.
        val detail = player.supportFragmentManager.findFragmentByTag(LiveVideoPlayerActivity.TAG_CHANNEL_DETAIL)!!.requireView()
        assertEquals("channelone on Facebook", detail.findViewById<TextView>(R.id.live_video_cta_label).text.toString())
        detail.findViewById<View>(R.id.live_episode_icon_twitter).performClick()
        val share = AppRun.follow(player)!!.intent.getStringExtra("extra_url")
        println("channel detail: ${AppRun.texts(detail)}; Twitter: $share")
        assertEquals("https://twitter.com/intent/tweet?url=https%3A%2F%2Fwww.videoservice.example%2Flivetv%2Fone", share)
    }

    /**
     * IMA's ads manager, handed over by the player ("adsManagerLoaded"), gets the activity's ad listeners; its ad
     * events fill the view model's ad views: shown as an ad starts, counting down as it plays, hidden when all are done.
     */
    @Test
    fun imaAdEventsReachTheViewModel() {
        val player = watchLive(1000)
        val listeners = ArrayList<Any>()
        var progress = VideoProgressUpdate(7500, 30000)
        val adsManager = Proxy.newProxyInstance(AdsManager::class.java.classLoader, arrayOf(AdsManager::class.java)) { _, method, args ->
            when (method.name) {
                "addAdEventListener", "addAdErrorListener" -> listeners.add(args[0]).let { null }
                "getAdProgress" -> progress
                else -> null
            }
        } as AdsManager
        player.eventEmitter!!.emit("adsManagerLoaded", mapOf("adsManager" to adsManager))
        assertTrue(listeners.any { it is AdErrorEvent.AdErrorListener })
        val adEvents = listeners.filterIsInstance<AdEvent.AdEventListener>().single()
        fun emit(type: AdEvent.AdEventType) = adEvents.onAdEvent(Proxy.newProxyInstance(AdEvent::class.java.classLoader,
            arrayOf(AdEvent::class.java)) { _, method, _ -> if (method.name == "getType") type else null } as AdEvent)
        val ads = player.liveViewModel().adOverlay
        fun shown() = "playing ${ads.adPlayingViewVisible.value}: ${ads.adPlayingPrefixText.value}${ads.adPlayingCountdownText.value}" +
            " | tapped ${ads.adTappedViewVisible.value}: ${ads.adTappedPrefixText.value}${ads.adTappedCountdownText.value}" +
            "${ads.adTappedPostfixText.value} (${ads.adTappedProgress.value} %)"
        emit(AdEvent.AdEventType.STARTED)
        emit(AdEvent.AdEventType.AD_PROGRESS)
        println("ad at 7.5 of 30 s: ${shown()}")
        assertTrue(player.liveViewModel().fullScreenMode)
        assertEquals(listOf(true, " 22", false, " 22 ", "seconds", 25), listOf(ads.adPlayingViewVisible.value,
            ads.adPlayingCountdownText.value, ads.adTappedViewVisible.value, ads.adTappedCountdownText.value,
            ads.adTappedPostfixText.value, ads.adTappedProgress.value))
        progress = VideoProgressUpdate(29500, 30000)
        emit(AdEvent.AdEventType.AD_PROGRESS)
        println("ad at 29.5 of 30 s: ${shown()}")
        assertEquals(player.getString(R.string.live_channel_video_now), ads.adPlayingPrefixText.value)
        assertEquals("", ads.adPlayingCountdownText.value)
        emit(AdEvent.AdEventType.ALL_ADS_COMPLETED)
        println("all ads completed: ${shown()}")
        assertEquals(false, ads.adPlayingViewVisible.value)
        assertTrue(player.mVideoView!!.playbackController.isAdsDisabled)
    }

    /** A player error plays the channel again a second later from where it was when the error came; an ad's error doesn't. */
    @Test
    fun playerErrorRetriesPlayback() {
        val player = watchLive(3000)
        val video = player.mVideoPlayer!!
        val sets = ArrayList<Long>()
        player.eventEmitter!!.on("didSetVideo") { sets.add(SystemClock.uptimeMillis()) }
        val at = video.updatePosition()
        val erredAt = SystemClock.uptimeMillis()
        player.eventEmitter!!.emit("error", mapOf("error" to AdError(AdError.AdErrorType.PLAY, AdError.AdErrorCode.VIDEO_PLAY_ERROR, "ad")))
        player.eventEmitter!!.emit("error", mapOf("error" to "stream dropped"))
        assertTrue(AppRun.pumpUntil { sets.isNotEmpty() && video.isPlaying() })
        println("error at ${at / 1000.0} s: set again ${sets[0] - erredAt} ms later, playing from ${video.updatePosition() / 1000.0} s")
        assertTrue(sets.size == 1 && sets[0] - erredAt >= 1000)
        // Not from where the stream was when the retry came (a second on).
        assertTrue(video.updatePosition() in at until at + 1000)
    }

    /** A channel whose player page can't be had: offline it shows the offline dialog, online the service error; nothing plays. */
    @Test
    fun missingChannelShowsItsError() {
        AppRun.useStandInServer()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        val intent = Intent(RuntimeEnvironment.getApplication(), LiveVideoPlayerActivity::class.java).putExtra("key.path", "/livetv/no-such-channel")
        for ((online, tag) in listOf(false to BaseActivity.RETRY_DIALOG_TAG, true to BaseActivity.SERVICE_ERROR_DIALOG_TAG)) {
            AppRun.setOnline(online)
            val player = Robolectric.buildActivity(LiveVideoPlayerActivity::class.java, intent).setup().get()
            assertTrue(tag, AppRun.pumpUntil { player.supportFragmentManager.findFragmentByTag(tag) != null })
            assertFalse(player.mVideoPlayer!!.isPlaying())
        }
    }
}
