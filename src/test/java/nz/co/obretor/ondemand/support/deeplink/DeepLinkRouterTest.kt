/*
 * Sends links through DeepLinkRouter.handle and then DeepLinkParseActivity, and checks which
 * screen the second step starts. The open helper does both steps and checks what every link
 * shares: handle returns true, the first started activity is DeepLinkParseActivity with
 * opened_from_notf set, and that activity finishes during create. The tests vary the sign-in state
 * and the link: an itbl show link, an intent: URI naming HomeActivity, and an https link.
 */
package nz.co.obretor.ondemand.support.deeplink

import android.content.Intent
import android.net.Uri
import com.iterable.iterableapi.IterableActionContext
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.deeplink.DeepLinkParseActivity
import nz.co.obretor.ondemand.play.ui.main.MainPlayActivity
import nz.co.obretor.ondemand.ui.home.HomeActivity
import nz.co.obretor.ondemand.ui.splash.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * An Iterable link through DeepLinkRouter and DeepLinkParseActivity to the screen it names.
 */
@RunWith(RobolectricTestRunner::class)
class DeepLinkRouterTest {

    @Before
    fun setUp() {
        AppRun.useStandInServer()
    }

    /** The screen that the link opens, after DeepLinkParseActivity (which closes). */
    private fun open(link: String): Intent {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(DeepLinkRouter.handle(Uri.parse(link), IterableActionContext(), app))
        // nextStartedActivity takes the intent off the application's queue, so each open call
        // reads only the intent its own handle call started.
        val parse = shadowOf(app).nextStartedActivity
        assertEquals(DeepLinkParseActivity::class.java.name, parse.component!!.className)
        assertTrue(parse.getBooleanExtra("opened_from_notf", false))
        // Only create runs: the activity must route and finish there, and the next screen is read
        // from its own shadow.
        val activity = Robolectric.buildActivity(DeepLinkParseActivity::class.java, parse).create().get()
        assertTrue(activity.isFinishing)
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun showLinkOpensTheShowPageFromTheNotification() {
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        val show = open("itbl://shows/harbour-lights")
        assertEquals(MainPlayActivity::class.java.name, show.component!!.className)
        assertEquals("/shows/harbour-lights", show.getStringExtra("key.path"))
        assertTrue(show.getBooleanExtra("opened_from_notf", false))
    }

    @Test
    fun intentUriOpensTheAppScreenItNames() {
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        assertEquals(HomeActivity::class.java.name, open(homeIntentUri()).component!!.className)
    }

    @Test
    fun signedOutOrUnknownLinksGoToTheStart() {
        // While signed out, both the show link and the HomeActivity intent URI end at
        // StartActivity.
        assertEquals(StartActivity::class.java.name, open("itbl://shows/harbour-lights").component!!.className)
        assertEquals(StartActivity::class.java.name, open(homeIntentUri()).component!!.className)
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        // Even after login, an https link on another host ends at StartActivity.
        assertEquals(StartActivity::class.java.name, open("https://example.com/about").component!!.className)
    }

    /**
     * The intent: URI form of an explicit HomeActivity intent, with the component written into the
     * string.
     */
    private fun homeIntentUri() =
        Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java).toUri(Intent.URI_INTENT_SCHEME)
}
