package nz.co.obretor.ondemand.play.ui.video

import android.content.Intent
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.common.service.ContentServiceBroker
import nz.co.obretor.ondemand.ui.home.HomeActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Home's live sport tile, opened as a tile opens it (NavigateEvent SPORT_VIDEO), opens LiveSportPlayerActivity,
 * whose controller plays the event live; an event the server doesn't have shows the playback error.
 */
@RunWith(RobolectricTestRunner::class)
class LiveSportPlayerTest {

    @Test
    fun liveSportPlays() {
        AppRun.useStandInServer()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        val event = ContentServiceBroker.instance.apiService.getPage("/").blockingGet().embedded.values.filterIsInstance<SportsVideo>().first()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        AppRun.pumpUntil(1000) { false }
        OnDemandApp.instance.eventBus.post(NavigateEvent.fromMediaItem(event, NavigateEvent.Screen.OTHER_BELT))
        val player = AppRun.follow(home) as LiveSportPlayerActivity
        val controller = player.router!!.backstack.first().controller as LiveSportVideoPlayerController
        assertTrue(AppRun.pumpUntil { (controller.videoPlayer?.updatePosition() ?: 0) > 5_000 })
        assertTrue(controller.videoPlayer!!.isLive())
        println("live sport plays: ${controller.labelView?.text?.toString()?.replace('\n', ' ')}")

        val missing = Robolectric.buildActivity(LiveSportPlayerActivity::class.java,
            Intent().putExtra("key.path", "/api/v5/android/play/page/sport/no-such-event")).setup().get()
        assertTrue(AppRun.pumpUntil { missing.supportFragmentManager.findFragmentByTag(BaseVideoPlayerController.TAG_PLAYBACK_ERROR) != null })
    }
}
