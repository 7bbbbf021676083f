package nz.co.obretor.ondemand.play.ui.video

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.ui.home.HomeActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * A tap on home's live sport tile (NavigateEvent SPORT_VIDEO through BaseActivity) opens LiveSportPlayerActivity,
 * whose controller plays the event live; an event the server doesn't have shows the playback error.
 */
@RunWith(RobolectricTestRunner::class)
class LiveSportPlayerTest {

    @Test
    fun liveSportPlays() {
        AppRun.useStandInServer()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        AppRun.pumpUntil { "Netball Premiership Final" in AppRun.texts(home.window.decorView) }
        // A tap on the tile: its container takes the touch (down, then up within 250 ms).
        var tile: View = find(home.window.decorView, "Netball Premiership Final")!!
        val down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0)
        while (!tile.dispatchTouchEvent(down)) tile = tile.parent as View
        tile.dispatchTouchEvent(MotionEvent.obtain(down.downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0))
        val player = AppRun.follow(home) as LiveSportPlayerActivity
        val controller = player.router!!.backstack.first().controller as LiveSportVideoPlayerController
        assertTrue(AppRun.pumpUntil { (controller.videoPlayer?.updatePosition() ?: 0) > 5_000 })
        assertTrue(controller.videoPlayer!!.isLive())
        println("live sport plays: ${controller.labelView?.text?.toString()?.replace('\n', ' ')}")

        val missing = Robolectric.buildActivity(LiveSportPlayerActivity::class.java,
            Intent().putExtra("key.path", "/api/v5/android/play/page/sport/no-such-event")).setup().get()
        assertTrue(AppRun.pumpUntil { missing.supportFragmentManager.findFragmentByTag(BaseVideoPlayerController.TAG_PLAYBACK_ERROR) != null })
    }

    private fun find(view: View, text: String): View? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }
}
