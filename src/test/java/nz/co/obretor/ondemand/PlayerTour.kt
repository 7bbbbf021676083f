package nz.co.obretor.ondemand

import android.content.Intent
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.model.embedded.NewsVideo
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
import nz.co.obretor.ondemand.play.ui.video.LiveSportPlayerActivity
import nz.co.obretor.ondemand.play.ui.video.LiveSportVideoPlayerController
import nz.co.obretor.ondemand.play.ui.video.LiveEpisodePlayerActivity
import nz.co.obretor.ondemand.play.ui.video.LiveEpisodeVideoPlayerController
import nz.co.obretor.ondemand.play.ui.video.NewsPlayerActivity
import nz.co.obretor.ondemand.play.ui.video.NewsVideoPlayerController
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.common.service.ContentServiceBroker
import nz.co.obretor.ondemand.play.model.embedded.ShowVideo
import nz.co.obretor.ondemand.ui.home.HomeActivity
import nz.co.obretor.ondemand.play.ui.video.ODPlayerActivity
import nz.co.obretor.ondemand.play.ui.video.OnDemandVideoPlayerController
import androidx.recyclerview.widget.RecyclerView
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.video.live.LiveVideoPlayerActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Signed in: from home, a show's first episode opened as its tile opens it (NavigateEvent VIDEO through
 * BaseActivity) and played for a while, its controls (shown as a tap shows them) skipping 15 s, its end's post-play
 * counting down to the next episode, then a missing episode's error dialog, then a live channel from Live TV's
 * "Watch live", then the live episode of home's "Live Now" row as its tile opens it (LIVE_VIDEO), then the news video of home's "News" row as its tile opens it (NEWS_VIDEO), then home's live sport event as its tile opens it. PNGs as player-NN-*.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayerTour {
    private val screens = AppRun.Screens("player-")

    @Test
    fun player() {
        AppRun.useStandInServer()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        val show = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        AppRun.pumpUntil(3000) { false }
        screens.show("home", show)
        val episode = ContentServiceBroker.instance.apiService.getPage("/shows/harbour-lights/s1e1").blockingGet()
            .embedded.values.filterIsInstance<ShowVideo>().first()
        OnDemandApp.instance.eventBus.post(NavigateEvent.fromMediaItem(episode, null))
        val player = AppRun.follow(show) as ODPlayerActivity
        val controller = player.router!!.backstack.first().controller as OnDemandVideoPlayerController
        AppRun.pumpUntil { (controller.videoPlayer?.updatePosition() ?: 0) > 8000 }
        screens.show("playing", player)
        println("player (${player.intent.getStringExtra("key.path")}): ${controller.labelView?.text?.toString()?.replace('\n', ' ')}")
        val at = controller.videoPlayer!!.updatePosition()
        controller.holder!!.showControllerTemporarily()
        controller.view!!.findViewById<android.view.View>(R.id.playerController_forwardButton).performClick()
        // Under the controls' 4 s auto-hide: the fade-in ends, the controls show.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        screens.show("skipped", player)
        println("+15 s from ${OnDemandVideoPlayerController.format(at)}: at ${OnDemandVideoPlayerController.format(controller.videoPlayer!!.updatePosition())}")
        // Played to its end, the episode counts down to the next one (post-play), which then plays in its place.
        controller.videoPlayer!!.seekTo(controller.videoPlayer!!.duration - 2_000)
        AppRun.pumpUntil { controller.view!!.findViewById<android.view.View>(R.id.postPlay_container).isShown }
        screens.show("post-play", player)
        val next = AppRun.follow(player) as ODPlayerActivity
        println("post-play: then ${next.intent.getStringExtra("key.path")}")

        val missing = Robolectric.buildActivity(ODPlayerActivity::class.java, Intent().putExtra("key.path", "/shows/harbour-lights/s9e9")).setup().get()
        AppRun.pumpUntil { missing.supportFragmentManager.findFragmentByTag("tagPlaybackError") != null }
        AppRun.pumpUntil(500) { false }
        // The dialog has a window of its own: its view is drawn on its own.
        val dialog = missing.supportFragmentManager.findFragmentByTag("tagPlaybackError")!!.requireView()
        AppRun.writePng(dialog, java.io.File(System.getProperty("screens.dir") ?: "target/screens", "player-02b-error.png"))
        println("screen player-02b-error.png (error dialog): ${AppRun.texts(dialog).joinToString(" | ")}")

        show.bottomNavigationView!!.selectedItemId = R.id.bottom_navigation_live_tv
        val channels = show.findViewById<RecyclerView>(R.id.live_tv_channels)
        AppRun.pumpUntil { channels.findViewHolderForAdapterPosition(0) != null }
        channels.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.live_channel_watch).performClick()
        val live = AppRun.follow(show) as LiveVideoPlayerActivity
        AppRun.pumpUntil { (live.mVideoPlayer?.updatePosition() ?: 0) > 5000 }
        // The controls hide 4 s after the channel plays; shown again, as a tap on the player shows them.
        live.mMediaController!!.showControllerTemporarily()
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        screens.show("live", live)
        println("live (${live.intent.getStringExtra("key.path")}): at ${OnDemandVideoPlayerController.format(live.mVideoPlayer!!.position)}")

        // The device is online: the live episode and news players pause on a lost connection.
        AppRun.setOnline(true)
        val liveEpisode = ContentServiceBroker.instance.apiService.getPage("/").blockingGet()
            .embedded.values.filterIsInstance<ShowVideo>().first { it.isLive }
        OnDemandApp.instance.eventBus.post(NavigateEvent.fromMediaItem(liveEpisode, null))
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        val openedLive = listOf(show, player, missing, live).firstNotNullOf { org.robolectric.Shadows.shadowOf(it).nextStartedActivity }
        val episodePlayer = Robolectric.buildActivity(LiveEpisodePlayerActivity::class.java, openedLive).setup().get()
        val episodeController = episodePlayer.router!!.backstack.first().controller as LiveEpisodeVideoPlayerController
        AppRun.pumpUntil { (episodeController.videoPlayer?.updatePosition() ?: 0) > 5000 }
        episodeController.holder!!.showControllerTemporarily()
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        screens.show("live-episode", episodePlayer)
        println("live episode (${episodePlayer.intent.getStringExtra("key.path")}): ${episodeController.labelView?.text?.toString()?.replace('\n', ' ')}")

        val news = ContentServiceBroker.instance.apiService.getPage("/").blockingGet().embedded.values.filterIsInstance<NewsVideo>().first()
        OnDemandApp.instance.eventBus.post(NavigateEvent.fromMediaItem(news, null))
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        val opened = listOf(show, player, next, missing, live, episodePlayer).firstNotNullOf { org.robolectric.Shadows.shadowOf(it).nextStartedActivity }
        val newsPlayer = Robolectric.buildActivity(Class.forName(opened.component!!.className) as Class<NewsPlayerActivity>, opened).setup().get()
        val newsController = newsPlayer.router!!.backstack.first().controller as NewsVideoPlayerController
        AppRun.pumpUntil { (newsController.videoPlayer?.updatePosition() ?: 0) > 5000 }
        screens.show("news", newsPlayer)
        println("news (${newsPlayer.intent.getStringExtra("key.path")}): ${newsController.labelView?.text?.toString()?.replace('\n', ' ')}")

        val sport = ContentServiceBroker.instance.apiService.getPage("/").blockingGet().embedded.values.filterIsInstance<SportsVideo>().first()
        OnDemandApp.instance.eventBus.post(NavigateEvent.fromMediaItem(sport, NavigateEvent.Screen.OTHER_BELT))
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        val sportOpened = listOf(show, player, missing, live, newsPlayer).firstNotNullOf { org.robolectric.Shadows.shadowOf(it).nextStartedActivity }
        val sportPlayer = Robolectric.buildActivity(LiveSportPlayerActivity::class.java, sportOpened).setup().get()
        val sportController = sportPlayer.router!!.backstack.first().controller as LiveSportVideoPlayerController
        AppRun.pumpUntil { (sportController.videoPlayer?.updatePosition() ?: 0) > 5000 }
        screens.show("sport", sportPlayer)
        println("live sport (${sportPlayer.intent.getStringExtra("key.path")}): ${sportController.labelView?.text?.toString()?.replace('\n', ' ')}")
    }
}
