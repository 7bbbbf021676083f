package nz.co.obretor.ondemand.ui.video.chromecast

import android.content.Intent
import android.view.View
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.ui.video.ODPlayerActivity
import nz.co.obretor.ondemand.play.ui.video.OnDemandVideoPlayerController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The app's mediator follows a cast session to the stand-in device: connecting from the route that
 * the player's cast button picks, connected once the receiver runs (the playing episode loaded on
 * it), and back to not casting when the route is left.
 */
@RunWith(RobolectricTestRunner::class)
class ChromecastMediatorTest {

    @Test
    fun connectsFromThePlayersCastButtonAndDisconnects() {
        AppRun.useStandInServer()
        val device = AppRun.installCastDevice()
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        val mediator = OnDemandApp.instance.chromecastMediator
        val castContext = CastContext.getSharedInstance(OnDemandApp.instance)
        assertTrue(mediator.chromecastServicesAvailable)
        assertTrue(AppRun.pumpUntil { castContext.castState == CastState.NOT_CONNECTED })

        // An episode plays; its cast button opens the route chooser, where the device is picked
        // (BaseActivity tells the mediator it is connecting).
        val player = Robolectric.buildActivity(ODPlayerActivity::class.java, Intent().putExtra("key.path", "/shows/harbour-lights/s1e1")).setup().get()
        val controller = player.router!!.backstack.first().controller as OnDemandVideoPlayerController
        assertTrue(AppRun.pumpUntil { controller.videoPlayer?.isPlaying() == true })
        val button = controller.view!!.findViewById<View>(R.id.playerController_castButton)!!
        assertEquals(View.VISIBLE, button.visibility)
        AppRun.castWith(player, button, device.name)
        assertTrue(AppRun.pumpUntil { mediator.isCasting })
        assertTrue(AppRun.pumpUntil { mediator.isConnected && device.media != null })
        println("device ${device.name}: ${device.playerState} \"${device.media?.optJSONObject("metadata")?.optString("title")}\"")
        assertEquals(CastState.CONNECTED, castContext.castState)
        assertEquals(controller.showVideo!!.title, device.media!!.getJSONObject("metadata").getString("title"))

        val router = MediaRouter.getInstance(OnDemandApp.instance)
        router.unselect(MediaRouter.UNSELECT_REASON_STOPPED)
        mediator.onDisconnected()
        assertTrue(AppRun.pumpUntil { !mediator.isConnected && device.sessionId == null })
        assertFalse(mediator.isCasting)
        assertEquals(CastState.NOT_CONNECTED, castContext.castState)
    }
}
