package nz.co.obretor.ondemand.ui.splash

import android.app.Activity
import android.content.Intent
import com.google.gson.JsonParser
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.decomission.DecommissionActivity
import nz.co.obretor.ondemand.ui.home.HomeActivity
import nz.co.obretor.ondemand.ui.register.LoginRegisterFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start from the launcher: the splash, then login/register for a signed-out user and
 * home for a signed-in one; an update that the server asks for shows the update screen first.
 */
@RunWith(RobolectricTestRunner::class)
class StartActivityTest {

    @Before
    fun setUp() {
        AppRun.useStandInServer()
    }

    @After
    fun tearDown() {
        AppRun.server.setVersionStatus(null)
    }

    /** The server asks this build (1216) for an update; the start shows the update screen, then is given its result. */
    private fun startWithUpdate(dismissable: Boolean): StartActivity {
        AppRun.server.setVersionStatus(JsonParser.parseString("""{"belowBuild": 1300, "status": "Update required",
            "description": "This version is no longer supported.", "dismissable": $dismissable, "actions": []}""").asJsonObject)
        val activity = Robolectric.buildActivity(StartActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        val next = AppRun.nextStarted(activity)
        assertEquals(DecommissionActivity::class.java.name, next?.component?.className)
        shadowOf(activity).receiveResult(next, if (dismissable) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
        return activity
    }

    @Test
    fun requiredUpdateShowsTheUpdateScreenAndStays() {
        val activity = startWithUpdate(dismissable = false)
        AppRun.pumpUntil(6000) { false }
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.base_login_registration_activity_content) is SplashFragment)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun suggestedUpdateShowsTheUpdateScreenThenGoesOn() {
        val activity = startWithUpdate(dismissable = true)
        assertTrue(AppRun.pumpUntil {
            activity.supportFragmentManager.findFragmentById(R.id.base_login_registration_activity_content) is LoginRegisterFragment
        })
    }

    /** Also: Firebase's background work at the start (its sessions' settings) runs to its end, no thread dies of an error. */
    @Test
    fun signedOutStartShowsLoginRegister() {
        val activity = Robolectric.buildActivity(StartActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.base_login_registration_activity_content) is SplashFragment)

        assertTrue(AppRun.pumpUntil {
            activity.supportFragmentManager.findFragmentById(R.id.base_login_registration_activity_content) is LoginRegisterFragment
        })
        AppRun.pumpUntil(2000) { false }
        assertEquals(emptyList<String>(), synchronized(errors) { errors.toList() })
    }

    @Test
    fun secondLauncherStartInTheSameProcessGoesHome() {
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        for (start in 1..2) {
            // The start-up checks run with the first start only; the second splash must not wait for them.
            val activity = Robolectric.buildActivity(StartActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
            assertTrue("start $start", AppRun.pumpUntil { shadowOf(activity).nextStartedActivity != null })
        }
    }

    @Test
    fun signedInStartGoesHome() {
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        assertTrue(OnDemandApp.instance.session().isLoggedIn())

        val activity = Robolectric.buildActivity(StartActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        val next = AppRun.nextStarted(activity)
        assertEquals(HomeActivity::class.java.name, next?.component?.className)
    }

    companion object {
        val errors = ArrayList<String>()

        /** Set before the application starts Firebase. */
        @JvmStatic
        @BeforeClass
        fun recordErrors() {
            Thread.setDefaultUncaughtExceptionHandler { thread, e -> synchronized(errors) { errors.add("${thread.name}: $e") } }
        }
    }
}
