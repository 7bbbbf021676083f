/*
 * Drives a cast session under Robolectric. casting() connects the app's chromecast mediator to a
 * device that AppRun installs, then loads an episode with one English text track; the test then
 * works the expanded controller's captions list and feeds interactive-ad progress through the
 * mediator's subjects. The mediator, the device and the Cast SDK's shared context live for the
 * whole process, so casting() must run before any activity is built.
 */
package nz.co.obretor.ondemand.ui.video.chromecast

import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.framework.CastContext
import com.google.common.base.Optional
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.phone.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.cast.StandInCastDevice

/**
 * With an episode (English captions) on the stand-in cast device: the expanded controller's
 * captions choice, and the interactive ad's progress on the mini controller and its own screen.
 */
@RunWith(RobolectricTestRunner::class)
class CastControllerActivityTest {

    /**
     * Each step depends on the one before it: the remote media client exists only once the
     * selected route has produced a current cast session, and the !! calls fail the test if it is
     * missing.
     */
    private fun casting(): StandInCastDevice {
        AppRun.useStandInServer()
        val device = AppRun.installCastDevice()
        val mediator = OnDemandApp.instance.chromecastMediator
        AppRun.selectCastRoute(device)
        assertTrue(AppRun.pumpUntil { mediator.isConnected })
        // The text track's id is 1, which is the value later expected as the device's only active
        // track id.
        val media = MediaInfo.Builder("https://example.com/e1.m3u8").setContentType("application/x-mpegURL")
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setStreamDuration(600_000)
            .setMediaTracks(listOf(MediaTrack.Builder(1, MediaTrack.TYPE_TEXT).setName("English").setLanguage("en").build()))
            .build()
        CastContext.getSharedInstance(OnDemandApp.instance).sessionManager.currentCastSession!!.remoteMediaClient!!
            .load(MediaLoadRequestData.Builder().setMediaInfo(media).build())
        assertTrue(AppRun.pumpUntil { device.playerState == "PLAYING" })
        return device
    }

    /**
     * The captions button lists Off and English; picking English shows them on the device and
     * closes the list. (One test: the media router keeps its state from one app to the next.)
     */
    @Test
    fun captionsAndInteractiveAd() {
        val device = casting()
        val activity = Robolectric.buildActivity(CastControllerActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.castController_captions).performClick()
        val dialog = activity.captionsDialog!!
        // The condition is never met, so this only lets queued work run until the time limit,
        // which gives the dialog time to fill its list.
        AppRun.pumpUntil(2000) { false }
        // Searches depth first: a RecyclerView is returned as it is, a group yields the first
        // match among its children in order, and any other view gives null.
        fun find(view: View): RecyclerView? = view as? RecyclerView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        val list = find(dialog.window!!.decorView)!!
        println("captions: " + AppRun.texts(list).joinToString(" | "))
        // With the rows listed as Off then English, child 1 is English.
        list.getChildAt(1).performClick()
        assertTrue(AppRun.pumpUntil { device.activeTrackIds.length() == 1 })
        println("device's captions after English: ${device.activeTrackIds}, list shown ${dialog.isShowing}, captionsDialog ${activity.captionsDialog}")
        assertEquals(1L, device.activeTrackIds.getLong(0))
        assertNull(activity.captionsDialog)

        // The ad's (position, duration) reaches the ad screen's and the mini controller's progress bars.
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        val mediator = OnDemandApp.instance.chromecastMediator
        mediator.interactiveEventSubject.onNext(InteractiveAdEvent.AdStart(false))
        val ad = Robolectric.buildActivity(InteractiveAdActivity::class.java).setup().get()
        val home = Robolectric.buildActivity(nz.co.obretor.ondemand.ui.home.HomeActivity::class.java).setup().get()
        // The values are milliseconds and are used as they are: 5 s into a 30 s ad gives a bar at
        // 5000 of a max of 30000.
        mediator.interactiveProgressSubject.onNext(Optional.of(Pair(5_000L, 30_000L)))
        AppRun.pumpUntil(1000) { false }
        val adBar = ad.findViewById<ProgressBar>(R.id.interactiveAd_progress)
        // The wait's result is not asserted, so a bar that never appears makes the test fail at
        // miniBar!! instead.
        AppRun.pumpUntil(5000) { home.findViewById<View?>(R.id.castMiniController_interactiveAdProgress) != null }
        val miniBar = home.findViewById<ProgressBar?>(R.id.castMiniController_interactiveAdProgress)
        println("interactive ad screen: ${adBar.progress}/${adBar.max}, mini controller: ${miniBar?.progress}/${miniBar?.max}")
        assertEquals(5_000, adBar.progress)
        assertEquals(30_000, miniBar!!.max)
    }
}
