package nz.co.obretor.ondemand

import android.os.Looper
import android.view.View
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.common.service.ContentServiceBroker
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.model.embedded.ShowVideo
import nz.co.obretor.ondemand.play.ui.video.ODPlayerActivity
import nz.co.obretor.ondemand.play.ui.video.OnDemandVideoPlayerController
import nz.co.obretor.ondemand.ui.home.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Signed in, with the stand-in cast device on the network: home offers the cast introduction once,
 * an episode playing is cast to the device at its position, and home's mini controller shows it
 * and pauses and plays it on the device. PNGs as cast-NN-*.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CastTour {
    private val screens = AppRun.Screens("cast-")
    /**
     * Same folder that Screens writes to; the introduction is a dialog with its own window, so its
     * PNG is written here by hand rather than through Screens.
     */
    private val dir = File(System.getProperty("screens.dir") ?: "target/screens")

    @Test
    fun cast() {
        AppRun.useStandInServer()
        val device = AppRun.installCastDevice()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The pump's result is not checked; the !! on the next line is what stops the test when
        // the dialog never appears.
        AppRun.pumpUntil { home.castIntroductionDialog?.isShowing == true }
        val intro = home.castIntroductionDialog!!
        AppRun.writePng(intro.window!!.decorView, File(dir, "cast-00-introduction.png"))
        println("screen cast-00-introduction.png (CastIntroductionDialog): " + AppRun.texts(intro.window!!.decorView).joinToString(" | "))
        println("cast button in the app bar: visible ${home.castMenuItem?.isVisible}, enabled ${home.castMenuItem?.isEnabled}")
        intro.findViewById<View>(R.id.cast_intro_ok).performClick()
        val again = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The introduction is expected to stay hidden this time, so this wait usually runs its
        // full 5 s before the line below reports the outcome.
        AppRun.pumpUntil(5000) { again.castIntroductionDialog != null }
        println("home again: introduction ${if (again.castIntroductionDialog == null) "not shown" else "shown"}, cast state " +
            CastContext.getSharedInstance(home).castState)

        val episode = ContentServiceBroker.instance.apiService.getPage("/shows/harbour-lights/s1e1").blockingGet()
            .embedded.values.filterIsInstance<ShowVideo>().first()
        OnDemandApp.instance.eventBus.post(NavigateEvent.fromMediaItem(episode, null))
        // follow reads the intent that again starts, so the navigation posted above must be
        // started from that activity.
        val player = AppRun.follow(again) as ODPlayerActivity
        val controller = player.router!!.backstack.first().controller as OnDemandVideoPlayerController
        // Waiting past 8000 ms of playback gives the cast a nonzero position, which the device
        // later reports as currentTime in seconds (times 1000 for format).
        AppRun.pumpUntil { (controller.videoPlayer?.updatePosition() ?: 0) > 8000 }
        // The player's cast button: its chooser selects the device.
        controller.holder!!.showControllerTemporarily()
        // Under the controls' 4 s auto-hide: the fade-in ends, the controls show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        screens.show("player-cast-button", player)
        AppRun.castWith(player, controller.view!!.findViewById(R.id.playerController_castButton), device.name)
        // The device holds media only once the app's load request has reached it.
        AppRun.pumpUntil { device.media != null }
        println("device ${device.name}: ${device.playerState} \"${device.media?.optJSONObject("metadata")?.optString("title")}\" " +
            "from ${OnDemandVideoPlayerController.format((device.currentTime * 1000).toInt())}, phone player playing: " +
            controller.videoPlayer?.isPlaying())
        // Finishing the player lets a new home show the mini controller for the session that stays
        // connected.
        player.finish()

        val back = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The mini controller's title view shows only while the cast framework has a session with
        // media.
        AppRun.pumpUntil { back.findViewById<View>(com.google.android.gms.cast.framework.R.id.title_view)?.isShown == true }
        screens.show("mini-controller", back)
        val mini = back.findViewById<View>(R.id.castMiniControllerContainer)
        println("mini controller: " + AppRun.texts(mini).joinToString(" | "))
        val toggle = back.findViewById<View>(com.google.android.gms.cast.framework.R.id.button_2)
        toggle.performClick()
        // A click on button_2 should take the device from PLAYING to PAUSED; the next click below
        // brings it back to PLAYING.
        AppRun.pumpUntil { device.playerState == "PAUSED" }
        screens.show("paused", back)
        println("device after the toggle: ${device.playerState}")
        toggle.performClick()
        AppRun.pumpUntil { device.playerState == "PLAYING" }
        println("device after the toggle again: ${device.playerState}, connected ${CastContext.getSharedInstance(back).castState == CastState.CONNECTED}")

        // The mini controller opens the expanded controller.
        back.findViewById<View>(com.google.android.gms.cast.framework.R.id.container_current).performClick()
        val expanded = AppRun.follow(back)!!
        // The condition never holds, so this just runs the main looper for 2 s, letting the
        // expanded controller load before its screenshot.
        AppRun.pumpUntil(2000) { false }
        screens.show("expanded-controller", expanded)
    }
}
