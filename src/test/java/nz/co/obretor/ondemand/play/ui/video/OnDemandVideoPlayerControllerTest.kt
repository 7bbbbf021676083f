package nz.co.obretor.ondemand.play.ui.video

import ad.verification.AdVerificationParser
import android.content.Intent
import android.media.AudioManager
import java.net.URL
import com.brightcove.iabparser.vmap.VMAP
import com.brightcove.player.event.EventType
import nz.co.obretor.ondemand.support.nielsen.NielsenTracker
import nz.co.obretor.ondemand.support.util.HdmiListener
import android.app.ActivityManager
import android.content.pm.PackageManager
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.common.service.ContentServiceBroker
import nz.co.obretor.ondemand.play.model.VideoAdConfig
import nz.co.obretor.ondemand.play.model.embedded.ShowVideo
import android.view.View
import android.widget.TextView
import nz.co.obretor.ondemand.phone.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppTask

/**
 * An episode plays from its player page on the stand-in server: the position advances, the position is
 * posted to the server when the player closes, and playing it again resumes there.
 */
@RunWith(RobolectricTestRunner::class)
class OnDemandVideoPlayerControllerTest {
    private val path = "/shows/harbour-lights/s1e1"

    private fun play() = Robolectric.buildActivity(ODPlayerActivity::class.java, Intent().putExtra("key.path", path)).setup()

    private fun controllerOf(activity: ODPlayerActivity) = activity.router!!.backstack.first().controller as OnDemandVideoPlayerController

    /** Signed in on the stand-in server, the episode's player once it plays. */
    private fun playing(): ODPlayerActivity {
        AppRun.useStandInServer()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        val activity = play().get()
        assertTrue(AppRun.pumpUntil { controllerOf(activity).videoPlayer?.isPlaying() == true })
        return activity
    }

    private fun savedSeconds() = ContentServiceBroker.instance.apiService.getPage(path).blockingGet()
        .embedded.values.filterIsInstance<ShowVideo>().first().preferences?.lastPositionInSeconds ?: 0

    @Test
    fun showsTheCertificationOncePlaying() {
        AppRun.useStandInServer()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        val movie = Robolectric.buildActivity(ODPlayerActivity::class.java, Intent().putExtra("key.path", "/shows/southern-skies/s1e1")).setup().get()
        val controller = controllerOf(movie)
        assertTrue(AppRun.pumpUntil { controller.warningContainer?.visibility == View.VISIBLE })
        println("certification: ${controller.warningContainer!!.text}")
        assertEquals("M", controller.warningContainer!!.text.toString())
    }

    @Test
    fun playsSavesAndResumes() {
        AppRun.useStandInServer()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        val first = play()
        val controller = controllerOf(first.get())
        assertTrue(AppRun.pumpUntil { (controller.videoPlayer?.updatePosition() ?: 0) > 12_000 })
        val played = controller.videoPlayer!!.position
        println("played to ${OnDemandVideoPlayerController.format(played)}: ${controller.labelView?.text}")
        // The page's Youbora configuration gave the player its plugin, which reports the source played.
        val youbora = controller.videoPlayer!!.youboraPlugin!!.options
        println("Youbora: ${youbora.accountCode}, ${youbora.contentTitle}, ${youbora.contentResource}")
        assertEquals(controller.videoPlayer!!.source!!.url, youbora.contentResource)
        first.pause().stop().destroy()
        assertTrue(AppRun.pumpUntil { savedSeconds() >= played / 1000 })
        println("server keeps ${savedSeconds()} s")

        val second = controllerOf(play().get())
        assertTrue(AppRun.pumpUntil { second.videoPlayer?.isPlaying() == true })
        val resumed = second.videoPlayer!!.updatePosition()
        println("second play resumes at ${OnDemandVideoPlayerController.format(resumed)}")
        assertTrue(resumed >= played / 1000 * 1000)
    }

    /** The controls skip 15 s either way, and not back past the start. */
    @Test
    fun skipsFifteenSeconds() {
        val controller = controllerOf(playing())
        val player = controller.videoPlayer!!
        val from = player.updatePosition()
        controller.view!!.findViewById<View>(R.id.playerController_forwardButton).performClick()
        assertEquals(from + 15_000, player.updatePosition())
        player.seekTo(5_000)
        controller.view!!.findViewById<View>(R.id.playerController_rewindButton).performClick()
        assertEquals(0, player.updatePosition())
    }

    /** An HDMI output plugged in while it plays (the system's broadcast to HdmiListener) pauses it behind the not-permitted alert. */
    @Test
    fun hdmiOutputPausesBehindTheAlert() {
        val activity = playing()
        val controller = controllerOf(activity)
        HdmiListener(controller.presenter).onReceive(activity,
            Intent(AudioManager.ACTION_HDMI_AUDIO_PLUG).putExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 1))
        assertTrue(AppRun.pumpUntil { activity.supportFragmentManager.findFragmentByTag(BaseVideoPresenter.TAG_HDMI_ALERT_DIALOG) != null })
        assertFalse(controller.videoPlayer!!.isPlaying())
    }

    /** Played to its end, the episode counts the next one down (its page's post-play) and opens it in its place. */
    @Test
    fun countsDownToTheNextEpisode() {
        val first = playing()
        val controller = controllerOf(first)
        controller.videoPlayer!!.seekTo(controller.videoPlayer!!.duration - 2_000)
        val countdown = controller.view!!.findViewById<TextView>(R.id.postPlay_countdown)
        assertTrue(AppRun.pumpUntil { countdown.isShown })
        println("post-play: ${AppRun.texts(controller.view!!.findViewById(R.id.postPlay_container)).joinToString(" | ")}")
        val next = AppRun.follow(first) as ODPlayerActivity
        println("then ${countdown.text}: ${next.intent.getStringExtra("key.path")}")
        assertEquals("/shows/harbour-lights/s1e2", next.intent.getStringExtra("key.path"))
        assertTrue(first.isFinishing)
    }

    /**
     * The player's events reach its own handlers and OnDemandVideoEventListener: the SSAI plugin's VMAP (the source's
     * ad tag, from the server) gives the ads' verification scripts, progress moves Nielsen's playhead, an ad of the
     * VMAP starting opens an OM session with its script, the ad cue point asks IMA for the ad tag, an error pauses.
     */
    @Test
    fun eventsReachTheListener() {
        AppRun.useStandInServer()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        val controller = controllerOf(play().get())
        assertTrue(AppRun.pumpUntil { controller.videoPlayer?.adTagUrl != null })
        val player = controller.videoPlayer!!
        val ad = VMAP(URL(player.adTagUrl).readText()).apply { parse() }.adBreakList[0].adSource.vastAdData.vast.adList[0]
        assertTrue(AppRun.pumpUntil { (NielsenTracker.getInstance().appSdk?.playheadPosition ?: 0) >= 2 &&
            AdVerificationParser.getVerificationScripts(ad.id).isNotEmpty() })
        val emitter = player.videoView.eventEmitter
        emitter.emit(EventType.AD_STARTED, mapOf("vastAd" to ad))
        val session = controller.openMeasurementLogger!!.adSession!!
        println("Nielsen at ${NielsenTracker.getInstance().appSdk!!.playheadPosition} s; OM session: ${session.events}, " +
            session.context.verificationScriptResources.map { "${it.vendorKey} ${it.resourceUrl}" })
        assertEquals(listOf("loaded MIDROLL", "impression", "start 15.0 s"), session.events)
        assertTrue(session.context.verificationScriptResources.single().resourceUrl.toString().endsWith("/content/omid/verification.js"))
        // IMA looks up the advertising id through Play services, which aren't here.
        shadowOf(OnDemandApp.instance).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
        player.seekTo(15 * 60_000 - 500)
        assertTrue(AppRun.pumpUntil { player.imaComponent.requestedAds.isNotEmpty() })
        println("IMA asked at 15:00 for ${player.imaComponent.requestedAds.map { it.adTagUrl }}")
        assertEquals(player.adTagUrl, player.imaComponent.requestedAds.single().adTagUrl)
        emitter.emit(EventType.ERROR, mapOf("errorMessage" to "decoder failed"))
        assertTrue(controller.videoPlayer?.isPlaying() == false)
    }

    /**
     * Home while it plays: picture-in-picture (controls and state line hidden, OpenPip tracked), back again restored;
     * a player opened from the app then finishes the picture-in-picture task.
     */
    @Test
    fun homeKeepsPlayingInPictureInPicture() {
        val app = OnDemandApp.instance
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        val run = play()
        val activity = run.get()
        val controller = controllerOf(activity)
        assertTrue(AppRun.pumpUntil { controller.videoPlayer?.isPlaying() == true })
        controller.holder!!.showControllerTemporarily()
        // Home: the user leaves, the activity enters picture-in-picture and pauses, and the system reports the mode
        // (Robolectric only records it).
        run.userLeaving()
        assertTrue(activity.isInPictureInPictureMode)
        activity.onPictureInPictureModeChanged(true, activity.resources.configuration)
        run.pause()
        assertTrue(AppRun.pumpUntil(2000) { controller.videoPlayer?.controllerVisible == false })
        println("PiP: OpenPip sent ${controller.presenter.pausedByUser}, state line shown ${controller.labelView!!.isShown}, playing ${controller.videoPlayer!!.isPlaying()}")
        assertTrue(controller.presenter.pausedByUser && !controller.labelView!!.isShown && controller.videoPlayer!!.isPlaying())
        activity.onPictureInPictureModeChanged(false, activity.resources.configuration)
        run.resume()
        assertTrue(!controller.presenter.pausedByUser && controller.labelView!!.isShown)

        val task = ShadowAppTask.newInstance()
        shadowOf(task).setTaskInfo(ActivityManager.RecentTaskInfo().apply { baseIntent = activity.intent })
        shadowOf(app.getSystemService(ActivityManager::class.java)).setAppTasks(listOf(task))
        val episode = ContentServiceBroker.instance.apiService.getPage(path).blockingGet().embedded.values.filterIsInstance<ShowVideo>().first()
        app.eventBus.post(NavigateEvent.fromMediaItem(episode, null))
        assertTrue(shadowOf(task).isFinishedAndRemoved)
    }

    /** After a jump of more than 2 s, the next tick near the new position is followed again. */
    @Test
    fun progressFollowsAfterAJump() {
        val controller = controllerOf(playing())
        val presenter = controller.presenter
        presenter.lastSeekPosition = 5000
        presenter.onPlaybackProgress(10000, false)
        presenter.onPlaybackProgress(11000, false)
        assertEquals(11000, presenter.lastPosition)
    }

    /** The SSAI cust_params pairs are decoded once: "k%3D50%2525" gives k = "50%". */
    @Test
    fun ssaiCustomParamsAreDecodedOnce() {
        val ad = VideoAdConfig().apply { ssaiParams = "slotname=/a/b&cust_params=k%3D50%2525" }.getAdvertisingForSSAI()!!
        assertEquals("50%", ad.customParams!!["k"])
    }
}
