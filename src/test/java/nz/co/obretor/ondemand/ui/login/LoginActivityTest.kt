/*
 * Gives the account a saved position in one episode, logs out, and then drives LoginActivity's
 * form. An empty submit shows the empty-fields error. A wrong password shows the
 * invalid-credentials error and starts no screen. The right password starts HomeActivity flagged
 * as a new login. After that the session holds consumer profiles, and the shared preferences keep
 * a content-id set equal to the one the broker fetches.
 */
package nz.co.obretor.ondemand.ui.login

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.model.Duration
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.BookmarksDownloader
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.common.service.PreferencesServiceBroker
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.ContentCatalog

/**
 * Logging in from LoginActivity against the stand-in server: a wrong password shows the error and
 * stays; the right one stores the session, keeps the account's bookmarked content ids and goes home.
 */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Before
    fun setUp() {
        AppRun.useStandInServer()
    }

    @Test
    fun wrongPasswordShowsErrorThenRightPasswordGoesHome() {
        // The account's owner profile has a position in an episode, so the server holds it as a bookmark.
        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        // PT60S is an ISO-8601 duration of sixty seconds, posted for the kitchen-kings-s3e1 video
        // so the server has something to bookmark.
        PreferencesServiceBroker.instance.apiService.sendDuration("${ContentCatalog.VIDEOS}/kitchen-kings-s3e1/duration", Duration("PT60S")).blockingAwait()
        // Logging out ends the local session but leaves the server's data, so the form starts
        // signed out.
        OnDemandApp.instance.session().logout {}
        val activity = Robolectric.buildActivity(LoginActivity::class.java, Intent()).setup().get()
        // The form views belong to LoginFragment, so they are looked up only once it fills the
        // content container.
        assertTrue(AppRun.pumpUntil {
            activity.supportFragmentManager.findFragmentById(R.id.base_login_registration_activity_content) is LoginFragment
        })
        val email = activity.findViewById<EditText>(R.id.login_email)
        val password = activity.findViewById<EditText>(R.id.login_password)
        val error = activity.findViewById<TextView>(R.id.login_error)
        val button = activity.findViewById<View>(R.id.login_button)

        button.performClick()
        // This is asserted without pumping, so the empty-fields check must run before any request
        // is sent.
        assertEquals(activity.getString(R.string.login_error_empty_fields), error.text.toString())

        email.setText(AppRun.EMAIL)
        password.setText("wrong-password")
        button.performClick()
        val invalid = activity.getString(R.string.login_error_invalid_credentials)
        // A wrong password needs the server's answer, so the error's visibility and text are
        // waited for together.
        assertTrue(AppRun.pumpUntil { error.visibility == View.VISIBLE && error.text.toString() == invalid })
        assertFalse(OnDemandApp.instance.session().isLoggedIn())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)

        password.setText(AppRun.PASSWORD)
        button.performClick()
        val next = AppRun.nextStarted(activity)
        assertEquals(HomeActivity::class.java.name, next?.component?.className)
        assertTrue(next!!.getBooleanExtra(HomeActivity.EXTRA_NEW_LOGIN, false))
        assertTrue(OnDemandApp.instance.session().isLoggedIn())
        assertTrue(OnDemandApp.instance.session().getConsumerProfiles().isNotEmpty())
        val saved = OnDemandApp.instance.preferences.sharedPreferences.getStringSet(BookmarksDownloader.KEY_CONTENT_IDS, null)
        assertTrue(saved?.contains("kitchen-kings-s3e1") == true)
        // The lists are compared as sets, so order and duplicates in the broker's list don't
        // matter.
        assertEquals(ConsumerServiceBroker.instance.getBookmarkedContentIds().blockingGet().toSet(), saved)
    }
}
