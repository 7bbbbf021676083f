package nz.co.obretor.ondemand.ui.video.chromecast

import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.OnDemandApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's mediator follows a cast session to the stand-in device: connecting from a selected
 * route, connected once the receiver runs, and back to not casting when the route is left.
 */
@RunWith(RobolectricTestRunner::class)
class ChromecastMediatorTest {

    @Test
    fun connectsAndDisconnects() {
        AppRun.useStandInServer()
        val device = AppRun.installCastDevice()
        val mediator = OnDemandApp.instance.chromecastMediator
        val castContext = CastContext.getSharedInstance(OnDemandApp.instance)
        assertTrue(mediator.chromecastServicesAvailable)
        assertTrue(AppRun.pumpUntil { castContext.castState == CastState.NOT_CONNECTED })

        // The route chooser selects the device; BaseActivity tells the mediator it is connecting.
        val router = MediaRouter.getInstance(OnDemandApp.instance)
        router.selectRoute(router.routes.first { it.name == device.name })
        mediator.onStartConnecting()
        assertTrue(mediator.isCasting)
        assertTrue(AppRun.pumpUntil { mediator.isConnected })
        assertEquals(CastState.CONNECTED, castContext.castState)
        assertTrue(device.sessionId != null)

        router.unselect(MediaRouter.UNSELECT_REASON_STOPPED)
        mediator.onDisconnected()
        assertTrue(AppRun.pumpUntil { !mediator.isConnected && device.sessionId == null })
        assertFalse(mediator.isCasting)
        assertEquals(CastState.NOT_CONNECTED, castContext.castState)
    }
}
