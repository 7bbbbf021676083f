package nz.co.obretor.ondemand.ui.base

import android.content.Intent
import com.iterable.iterableapi.IterableApi
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.common.service.ServiceBaseUrl
import nz.co.obretor.ondemand.play.model.Profile
import nz.co.obretor.ondemand.play.model.UserDetails
import nz.co.obretor.ondemand.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/**
 * Iterable in-app messages, shown by the screen in front at most once a day.
 */
@RunWith(RobolectricTestRunner::class)
class InAppMessageTest {

    @Test
    fun inAppMessageShowsOnceAndNoOtherWithin24Hours() {
        AppRun.useStandInServer()
        System.setProperty("iterable.api.baseUrl", System.getProperty(ServiceBaseUrl.PROPERTY)!!)
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        OnDemandApp.instance.session().setProfile(Profile().apply {
            setAnonymous(false)
            userDetails = UserDetails().apply { setEmail(AppRun.EMAIL) }
        })
        send(1, "<a href=\"itbl://shows/harbour-lights\">One</a>")
        // Opened from an Iterable push: the screen sets up Iterable for the user.
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent().putExtra("itbl", "{}")).setup()
        // The message arrives in the background: shown as the screen resumes, now or next time.
        AppRun.pumpUntil { IterableApi.getInstance().inAppManager.messages.isNotEmpty() || ShadowDialog.getLatestDialog() != null }
        home.pause().resume()
        assertTrue(AppRun.pumpUntil(3000) { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertEquals(emptyList<Any>(), IterableApi.getInstance().inAppManager.messages)

        send(2, "<a href=\"itbl://shows/kitchen-kings\">Two</a>")
        IterableApi.getInstance().inAppManager.syncInApp()
        assertTrue(AppRun.pumpUntil { IterableApi.getInstance().inAppManager.messages.isNotEmpty() })
        ShadowDialog.reset()
        home.pause().resume()
        AppRun.pumpUntil(1000) { false }
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(1, IterableApi.getInstance().inAppManager.messages.size)
    }

    private fun send(campaignId: Long, html: String) {
        val connection = URL(System.getProperty("iterable.api.baseUrl") + "api/inApp/target").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Api-Key", "test")
        connection.outputStream.use { it.write("{\"recipientEmail\":\"${AppRun.EMAIL}\",\"campaignId\":$campaignId,\"html\":\"${html.replace("\"", "\\\"")}\"}".toByteArray()) }
        assertEquals(201, connection.responseCode)
    }
}
