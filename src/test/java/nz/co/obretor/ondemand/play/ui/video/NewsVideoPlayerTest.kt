package nz.co.obretor.ondemand.play.ui.video

import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.model.embedded.NewsVideo
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.common.service.ContentServiceBroker
import nz.co.obretor.ondemand.ui.home.HomeActivity
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A news video posted as NEWS_VIDEO opens NewsPlayerActivity, whose controller plays it through its presenter from its player page. */
@RunWith(RobolectricTestRunner::class)
class NewsVideoPlayerTest {

    @Before
    fun signIn() {
        AppRun.useStandInServer()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
    }

    private fun open(href: String, video: NewsVideo?): NewsPlayerActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val event = NavigateEvent(1, NavigateEvent.Screen.NEWS_VIDEO, NavigateEvent.Screen.NEWS, href, video?.id.orEmpty())
        event.extras.putSerializable("key.newsVideo", video)
        OnDemandApp.instance.eventBus().post(event)
        return AppRun.follow(home) as NewsPlayerActivity
    }

    @Test
    fun newsVideoPlays() {
        val href = "/api/v5/android/play/page/news/news-harbour-storm"
        val video = ContentServiceBroker.instance.apiService.getPageByHref(href).blockingGet().embedded.values.filterIsInstance<NewsVideo>().first()
        val controller = open(video.href!!, video).router!!.backstack.first().controller as NewsVideoPlayerController
        // The presenter picked the stream and follows its position (Play tracked once it moved).
        assertTrue(AppRun.pumpUntil { controller.presenter.lastPosition > 5_000 })
        assertTrue(controller.presenter.videoState().controlsVisible)
        println("news video plays: ${controller.labelView?.text} (${controller.presenter.brightcoveVideo?.sources?.first()?.url})")
    }

    @Test
    fun missingNewsVideoShowsError() {
        val player = open("/api/v5/android/play/page/news/no-such-video", null)
        assertTrue(AppRun.pumpUntil { player.supportFragmentManager.findFragmentByTag(BaseVideoPlayerController.TAG_PLAYBACK_ERROR) != null })
    }
}
