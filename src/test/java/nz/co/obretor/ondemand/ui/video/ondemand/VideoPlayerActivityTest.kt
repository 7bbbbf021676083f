/*
 * Opens the on-demand player screen for a signed-in user on a path served by the server that
 * AppRun selects, then checks two outcomes. An ordinary episode plays and its position advances,
 * while a live episode makes the screen start the live episode player and finish itself.
 */
package nz.co.obretor.ondemand.ui.video.ondemand

import android.content.Intent
import android.view.View
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.ui.video.LiveEpisodePlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The older on-demand player screen plays the episode of its "key.path" from the stand-in server, and hands a live
 * episode to the live player (NavigateEvent LIVE_VIDEO) in its place.
 */
@RunWith(RobolectricTestRunner::class)
class VideoPlayerActivityTest {

    private fun open(path: String): VideoPlayerActivity {
        AppRun.useStandInServer()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        return Robolectric.buildActivity(VideoPlayerActivity::class.java, Intent().putExtra("key.path", path)).setup().get()
    }

    @Test
    fun playsTheEpisode() {
        val activity = open("/shows/harbour-lights/s1e1")
        // The cast fails the test if the fragment under this tag is missing or is of another type.
        val fragment = activity.supportFragmentManager.findFragmentByTag("frag.video.player") as VideoPlayerFragment
        assertTrue(AppRun.pumpUntil { fragment.playbackController?.isPlaying() == true })
        val start = fragment.playbackController!!.updatePosition()
        // Needs more than 5 s of progress past the first reading: from a start of 2000 ms, the
        // position must pass 7000.
        assertTrue(AppRun.pumpUntil { fragment.playbackController!!.updatePosition() > start + 5_000 })
        val container = activity.findViewById<View>(R.id.videoactivity_video_container)
        println("played ${start / 1000} s to ${fragment.playbackController!!.position / 1000} s, player ${container.layoutParams.width}x${container.layoutParams.height}")
        assertEquals(View.VISIBLE, container.visibility)
    }

    @Test
    fun liveEpisodeOpensTheLivePlayer() {
        val activity = open("/shows/netball-live/s2e4")
        var next: Intent? = null
        // Robolectric hands out each started intent only once, so the first non-null one is kept
        // in next for the checks below.
        assertTrue(AppRun.pumpUntil { shadowOf(activity).nextStartedActivity?.also { next = it } != null })
        println("live episode opens ${next!!.component!!.shortClassName} with ${next!!.getStringExtra("key.path")}")
        assertEquals(LiveEpisodePlayerActivity::class.java.name, next!!.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
