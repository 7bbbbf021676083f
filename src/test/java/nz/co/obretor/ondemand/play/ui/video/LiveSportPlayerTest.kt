package nz.co.obretor.ondemand.play.ui.video

import ad.verification.AdVerificationParser
import app.player.AdErrorDispatcher
import app.player.AdEventDispatcher
import android.content.Intent
import android.os.Parcel
import com.brightcove.iabparser.vmap.VMAP
import com.brightcove.player.event.EventType
import com.brightcove.player.model.CuePoint
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.google.android.exoplayer2.metadata.Metadata
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.support.nielsen.NielsenTracker
import nz.co.obretor.ondemand.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

/**
 * A tap on home's live sport tile (NavigateEvent SPORT_VIDEO through BaseActivity) opens LiveSportPlayerActivity,
 * whose controller plays the event live; an event the server doesn't have shows the playback error.
 */
@RunWith(RobolectricTestRunner::class)
class LiveSportPlayerTest {

    /** Opens the live sport tile's event, with the device online (LiveSportEventListener2 pauses offline). */
    private fun play(): LiveSportVideoPlayerController {
        // Set before home is built so the player starts online; eventsReachTheListeners later
        // turns it off to reach the offline progress path.
        AppRun.setOnline(true)
        AppRun.useStandInServer()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        AppRun.pumpUntil { "Netball Premiership Final" in AppRun.texts(home.window.decorView) }
        AppRun.tapTile(home.window.decorView, "Netball Premiership Final")
        val player = AppRun.follow(home) as LiveSportPlayerActivity
        // The first controller on the player activity's router backstack drives playback; the cast
        // fails if the tile opened another kind of player.
        return player.router!!.backstack.first().controller as LiveSportVideoPlayerController
    }

    @Test
    fun liveSportPlays() {
        val controller = play()
        // Until the controller has a video player, the elvis gives 0, so the wait keeps pumping
        // instead of throwing.
        assertTrue(AppRun.pumpUntil { (controller.videoPlayer?.updatePosition() ?: 0) > 5_000 })
        assertTrue(controller.videoPlayer!!.isLive())
        println("live sport plays: ${controller.labelView?.text?.toString()?.replace('\n', ' ')}")

        // A second activity, built straight from an unknown path with no tile, checks that a
        // failed page load ends in the playback error dialog.
        val missing = Robolectric.buildActivity(LiveSportPlayerActivity::class.java,
            Intent().putExtra("key.path", "/api/v5/android/play/page/sport/no-such-event")).setup().get()
        assertTrue(AppRun.pumpUntil { missing.supportFragmentManager.findFragmentByTag(BaseVideoPlayerController.TAG_PLAYBACK_ERROR) != null })
    }

    /**
     * The player's events reach LiveSportEventListener (first play starts Nielsen, an in-line VAST ad that starts opens an
     * OM session, an error pauses) and LiveSportEventListener2 (progress with the connection lost moves Nielsen's playhead).
     */
    @Test
    fun eventsReachTheListeners() {
        val controller = play()
        // Nielsen's SDK must exist before the events below, since the last assertion reads its
        // playhead.
        assertTrue(AppRun.pumpUntil { NielsenTracker.getInstance().appSdk != null && (controller.videoPlayer?.updatePosition() ?: 0) > 2_000 })
        // An inline VMAP with one 10 s linear ad carrying an OMID verification; parse() must run
        // before adBreakList is read.
        val vmap = VMAP("""<vmap:VMAP xmlns:vmap="http://www.iab.net/videosuite/vmap" version="1.0"><vmap:AdBreak timeOffset="start"
            breakType="linear" breakId="b"><vmap:AdSource id="s"><vmap:VASTAdData><VAST version="3.0"><Ad id="sport-ad"><InLine>
            <Creatives><Creative><Linear><Duration>00:00:10</Duration></Linear></Creative></Creatives><Extensions><Extension
            type="AdVerifications"><AdVerifications><Verification vendor="om-vendor"><JavaScriptResource apiFramework="omid">
            <![CDATA[https://cdn.example.org/omid.js]]></JavaScriptResource></Verification></AdVerifications></Extension>
            </Extensions></InLine></Ad></VAST></vmap:VASTAdData></vmap:AdSource></vmap:AdBreak></vmap:VMAP>""").apply { parse() }
        // The same XML is handed to the verification parser so the ad's verification is known when
        // AD_STARTED arrives.
        AdVerificationParser.loadAds(vmap.vmapXml)
        val emitter = controller.videoPlayer!!.videoView.eventEmitter
        emitter.emit(EventType.AD_STARTED, mapOf("vastAd" to vmap.adBreakList[0].adSource.vastAdData.vast.adList[0]))
        val session = controller.adLogger!!.adSession!!
        // The session's last event records the ad's 00:00:10 duration as 10.0 s.
        assertTrue("impression" in session.events && session.events.last() == "start 10.0 s")
        // The stream's metadata names a 20 s ad: the controls stay blocked until a second past its end.
        val at = controller.videoPlayer!!.currentPosition()
        // Only the entry's toString carries the duration; the Parcelable methods are empty.
        controller.videoPlayer!!.videoView.videoDisplay.onMetadata(Metadata(object : Metadata.Entry {
            override fun describeContents() = 0; override fun writeToParcel(p: Parcel, f: Int) = Unit; override fun toString() = "ad durationMs=20000]" }))
        // Position read before the metadata plus the 20_000 ms ad plus a 1_000 ms margin: at +
        // 21_000.
        assertEquals(at + 21_000, controller.unblockPosition)
        emitter.emit(EventType.ERROR, mapOf("errorMessage" to "decoder failed"))
        assertFalse(controller.videoPlayer!!.isPlaying())
        AppRun.setOnline(false)
        emitter.emit(EventType.PROGRESS)
        println("OM session: ${session.events}; paused on error; offline, Nielsen at ${NielsenTracker.getInstance().playheadPosition} s")
        // Integer division on both sides: a position of 7_400 ms compares equal to a playhead of 7
        // s.
        assertEquals(controller.videoPlayer!!.currentPosition() / 1000, NielsenTracker.getInstance().playheadPosition)
    }

    /**
     * IMA's ads manager ("adsManagerLoaded") gets the sport player's ad dispatchers; an ad that starts and the content that
     * resumes take its break through (Nielsen stopped), an ad error resets it, and play hands the video's ad cue points on.
     */
    @Test
    fun imaAdBreak() {
        val controller = play()
        assertTrue(AppRun.pumpUntil { NielsenTracker.getInstance().appSdk != null && controller.videoPlayer!!.isPlaying() })
        val listeners = mutableListOf<Any>()
        // The proxy records every listener passed to either add method and reports 2 s into a 15 s
        // ad.
        val manager = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AdsManager::class.java)) { _, method, args ->
            when (method.name) {
                "addAdEventListener", "addAdErrorListener" -> listeners.add(args[0])
                "getAdProgress" -> VideoProgressUpdate(2_000, 15_000)
                "toString" -> "AdsManager"
                else -> null
            }
        } as AdsManager
        val emitter = controller.videoPlayer!!.videoView.eventEmitter
        emitter.emit("adsManagerLoaded", mapOf("adsManager" to manager))
        // single() fails unless exactly one event dispatcher was registered; the error dispatcher
        // is checked the same way below.
        val dispatcher = listeners.filterIsInstance<AdEventDispatcher>().single()
        assertTrue(controller.adsManager === manager && dispatcher.kind == 1 && listeners.filterIsInstance<AdErrorDispatcher>().single().kind == 1)
        // Each call builds a fresh AdEvent proxy whose getType returns the given type, and hands
        // it straight to the dispatcher rather than through the manager.
        fun ad(type: AdEvent.AdEventType) = dispatcher.onAdEvent(Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(AdEvent::class.java)) { _, method, _ -> if (method.name == "getType") type else null } as AdEvent)

        ad(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED)
        assertFalse(controller.videoPlayer!!.isPlaying())
        ad(AdEvent.AdEventType.STARTED)
        // The 15_000 ms duration comes from the proxy's getAdProgress.
        assertTrue(controller.presenter.adBreakActive && controller.presenter.adDurationMs == 15_000)
        ad(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED)
        // Read once so the printout shows the same value that was asserted.
        val stopped = NielsenTracker.getInstance().appSdk!!.isStopped
        assertTrue(controller.videoPlayer!!.isPlaying() && !controller.presenter.adBreakPending && stopped)
        // The ad error goes through the Brightcove emitter, not the IMA error dispatcher
        // registered above.
        emitter.emit(EventType.AD_ERROR, mapOf("error" to Exception("ad failed")))
        assertFalse(controller.presenter.adBreakActive)

        // An AD cue point at 60 s is added to the presenter's video so that DID_PLAY hands its
        // position on as [60_000].
        controller.presenter.video!!.cuePoints.add(CuePoint(60_000, "AD", null))
        emitter.emit(EventType.DID_PLAY)
        assertEquals(listOf(60_000), controller.videoPlayer!!.adCuePoints)
        println("IMA: ${listeners.map { it.javaClass.simpleName }}; break played, content resumed, Nielsen stopped $stopped; " +
            "ad cue points ${controller.videoPlayer!!.adCuePoints}")
    }
}
