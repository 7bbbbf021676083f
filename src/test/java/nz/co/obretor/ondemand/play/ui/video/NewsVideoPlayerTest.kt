package nz.co.obretor.ondemand.play.ui.video

import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.model.embedded.NewsVideo
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.common.service.ContentServiceBroker
import nz.co.obretor.ondemand.ui.home.HomeActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A news video posted as NEWS_VIDEO opens NewsPlayerActivity, whose controller plays it from its player page. */
@RunWith(RobolectricTestRunner::class)
class NewsVideoPlayerTest {

    @Test
    fun newsVideoPlays() {
        AppRun.useStandInServer()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        val href = "/api/v5/android/play/page/news/news-harbour-storm"
        val video = ContentServiceBroker.instance.apiService.getPageByHref(href).blockingGet().embedded.values.filterIsInstance<NewsVideo>().first()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val event = NavigateEvent(1, NavigateEvent.Screen.NEWS_VIDEO, NavigateEvent.Screen.NEWS, video.href, video.id.orEmpty())
        event.extras.putSerializable("key.newsVideo", video)
        OnDemandApp.instance.eventBus().post(event)
        val player = AppRun.follow(home) as NewsPlayerActivity
        val controller = player.router!!.backstack.first().controller as NewsVideoPlayerController
        assertTrue(AppRun.pumpUntil { (controller.videoPlayer?.updatePosition() ?: 0) > 5_000 })
        println("news video plays: ${controller.labelView?.text}")
    }
}
