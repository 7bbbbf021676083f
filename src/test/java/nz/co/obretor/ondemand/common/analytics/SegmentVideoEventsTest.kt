package nz.co.obretor.ondemand.common.analytics

import android.content.Intent
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.play.ui.video.ODPlayerActivity
import nz.co.obretor.ondemand.play.ui.video.OnDemandVideoPlayerController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * An episode played and closed: its video events go through the Segment client to the stand-in server. The first
 * event only fetches the write key (nothing is sent before it), so the episode plays twice; the page's analytics bundles
 * give each event's properties, the player the stream type, playhead and seconds watched.
 */
@RunWith(RobolectricTestRunner::class)
class SegmentVideoEventsTest {
    private fun playAndClose() {
        val run = Robolectric.buildActivity(ODPlayerActivity::class.java, Intent().putExtra("key.path", "/shows/harbour-lights/s1e1")).setup()
        val controller = run.get().router!!.backstack.first().controller as OnDemandVideoPlayerController
        assertTrue(AppRun.pumpUntil { (controller.videoPlayer?.updatePosition() ?: 0) > 3_000 })
        controller.holder!!.showControllerTemporarily()
        run.pause().stop().destroy()
    }

    @Test
    fun playAndAbandonReachSegment() {
        AppRun.useStandInServer()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        playAndClose()
        playAndClose()
        val events = { AppRun.server.segmentEvents("standin-write-key").map { it["event"] to it["properties"] as Map<*, *> } }
        assertTrue(AppRun.pumpUntil { Segment.instance.analytics?.flush(); events().count { it.first == "video_abandon" } == 2 })
        events().forEach { println("Segment: ${it.first} ${it.second}") }
        val (play, abandon) = listOf("video_play", "video_abandon").map { name -> events().last { it.first == name }.second }
        // The second play resumes where the first was closed ("live" tells a resumed play).
        assertEquals(listOf("harbour-lights-s1e1", "vod", "true"), listOf(play["video_id"], play["video_stream_type"], play["live"]))
        assertTrue((abandon["current_playhead_seconds"] as String).toInt() >= 3 && abandon["show_id"] == "harbour-lights")
    }
}
