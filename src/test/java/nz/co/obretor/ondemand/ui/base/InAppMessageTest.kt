/*
 * Posts in-app messages to the server's api/inApp/target endpoint and checks that HomeActivity
 * shows the first one in a dialog when it resumes, which empties the message queue. The dialog's
 * only ClickableSpan is found by walking its view tree and clicked. The resulting VIEW intent is
 * resolved through the package manager to DeepLinkParseActivity, which leads to MainPlayActivity
 * for the show's path. A second message sent straight after is fetched but not shown, and it stays
 * queued.
 */
package nz.co.obretor.ondemand.ui.base

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.iterable.iterableapi.IterableApi
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.common.service.ServiceBaseUrl
import nz.co.obretor.ondemand.deeplink.DeepLinkParseActivity
import nz.co.obretor.ondemand.play.ui.main.MainPlayActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/**
 * Iterable in-app messages, shown by the screen in front at most once a day; a message's link opens its show.
 */
@RunWith(RobolectricTestRunner::class)
class InAppMessageTest {

    @Test
    fun inAppMessageShowsOnceAndNoOtherWithin24HoursAndItsLinkOpensTheShow() {
        AppRun.useStandInServer()
        // send reads this property back, so its posts go to the same server that
        // ServiceBaseUrl.PROPERTY names; the !! fails the test if that property is unset.
        System.setProperty("iterable.api.baseUrl", System.getProperty(ServiceBaseUrl.PROPERTY)!!)
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        // The profile is marked not anonymous and carries the account email, which is the
        // recipientEmail that send addresses.
        OnDemandApp.instance.session().setProfile(Profile().apply {
            setAnonymous(false)
            userDetails = UserDetails().apply { setEmail(AppRun.EMAIL) }
        })
        send(1, "<a href=\"itbl://shows/harbour-lights\">One</a>")
        // Opened from an Iterable push: the screen sets up Iterable for the user.
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent().putExtra("itbl", "{}")).setup()
        // The message arrives in the background: shown as the screen resumes, now or next time.
        AppRun.pumpUntil { IterableApi.getInstance().inAppManager.messages.isNotEmpty() || ShadowDialog.getLatestDialog() != null }
        // Pausing and resuming gives the screen a resume after the message has arrived.
        home.pause().resume()
        assertTrue(AppRun.pumpUntil(3000) { ShadowDialog.getLatestDialog()?.isShowing == true })
        // An empty list after the dialog appears shows the shown message was removed from the
        // queue.
        assertEquals(emptyList<Any>(), IterableApi.getInstance().inAppManager.messages)

        // The link tapped: its VIEW intent resolves (as the system resolves it) to DeepLinkParseActivity, which opens the show.
        fun linkText(view: View): TextView? = (view as? TextView)?.takeIf { (it.text as? Spanned)?.getSpans(0, it.length(), ClickableSpan::class.java)?.isNotEmpty() == true }
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { linkText(group.getChildAt(it)) } }
        // linkText searches depth first. It returns a TextView that has at least one
        // ClickableSpan; otherwise it searches a ViewGroup's children in order, returns the first
        // match, and gives null if there is none.
        val link = linkText(ShadowDialog.getLatestDialog().window!!.decorView)!!
        (link.text as Spanned).getSpans(0, link.length(), ClickableSpan::class.java).single().onClick(link)
        var view: Intent? = null
        // The intent is captured inside the condition, because nextStartedActivity removes it from
        // the queue.
        assertTrue(AppRun.pumpUntil { shadowOf(home.get()).nextStartedActivity?.also { view = it } != null })
        // Resolving with flags 0 matches the VIEW intent against the manifest the way the system
        // would, rather than trusting an explicit class.
        val resolved = OnDemandApp.instance.packageManager.resolveActivity(view!!, 0)!!.activityInfo
        assertEquals(DeepLinkParseActivity::class.java.name, resolved.name)
        // Intent(view) keeps the link data, and the resolved class is set so Robolectric builds
        // that exact activity.
        val parse = Robolectric.buildActivity(DeepLinkParseActivity::class.java, Intent(view).setClassName(resolved.packageName, resolved.name)).setup().get()
        val show = AppRun.follow(parse)!!
        println("link ${view!!.data} -> ${resolved.name} -> ${show.javaClass.simpleName} ${show.intent.getStringExtra("key.path")}")
        assertEquals(MainPlayActivity::class.java, show.javaClass)
        assertEquals("/shows/harbour-lights", show.intent.getStringExtra("key.path"))

        send(2, "<a href=\"itbl://shows/kitchen-kings\">Two</a>")
        // syncInApp starts the fetch now rather than waiting for the SDK's own schedule.
        IterableApi.getInstance().inAppManager.syncInApp()
        assertTrue(AppRun.pumpUntil { IterableApi.getInstance().inAppManager.messages.isNotEmpty() })
        ShadowDialog.reset()
        home.pause().resume()
        // The condition never holds, so this only lets queued work run until the limit.
        AppRun.pumpUntil(1000) { false }
        assertNull(ShadowDialog.getLatestDialog())
        // One message still queued, with no dialog shown, means the second message was held back
        // rather than dropped.
        assertEquals(1, IterableApi.getInstance().inAppManager.messages.size)
    }

    private fun send(campaignId: Long, html: String) {
        val connection = URL(System.getProperty("iterable.api.baseUrl") + "api/inApp/target").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Api-Key", "test")
        // Only double quotes in html are escaped for the JSON string, so html must contain no
        // backslashes or newlines.
        connection.outputStream.use { it.write("{\"recipientEmail\":\"${AppRun.EMAIL}\",\"campaignId\":$campaignId,\"html\":\"${html.replace("\"", "\\\"")}\"}".toByteArray()) }
        assertEquals(201, connection.responseCode)
    }
}
