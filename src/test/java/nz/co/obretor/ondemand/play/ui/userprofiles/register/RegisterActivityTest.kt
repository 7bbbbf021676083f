package nz.co.obretor.ondemand.play.ui.userprofiles.register

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import app.onboarding.tinder.TinderFragment
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.register.RegisterCompleteFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Registering through the form against the stand-in server: a new email makes the account, signs
 * it in and goes on to the show picker; a taken one is refused with its message.
 */
@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {

    private lateinit var activity: RegisterActivity

    @Before
    fun setUp() {
        AppRun.useStandInServer()
        activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
    }

    private fun fill(email: String) {
        activity.findViewById<EditText>(R.id.register_first_name).setText("Ana")
        activity.findViewById<EditText>(R.id.register_last_name).setText("Tester")
        activity.findViewById<EditText>(R.id.register_email).setText(email)
        activity.findViewById<EditText>(R.id.register_password).setText("long-enough-1")
        activity.findViewById<EditText>(R.id.register_year).setText("1990")
        activity.findViewById<Spinner>(R.id.register_gender).setSelection(1)
        activity.findViewById<View>(R.id.register_button).performClick()
    }

    @Test
    fun newEmailRegistersAndGoesToTheShowPicker() {
        fill("new.viewer@example.com")
        assertTrue(AppRun.pumpUntil { activity.router?.backstack?.lastOrNull()?.controller is TinderFragment })
        assertTrue(OnDemandApp.instance.session().isLoggedIn())
        assertEquals("Ana", AppRun.server.ownerProfile("new.viewer@example.com")?.get("firstName"))
    }

    @Test
    fun takenEmailIsRefused() {
        fill(AppRun.EMAIL)
        assertTrue(AppRun.pumpUntil {
            activity.supportFragmentManager.findFragmentById(R.id.register_fragment_content) is RegisterCompleteFragment
        })
        assertEquals(activity.getString(R.string.register_email_unavailable, AppRun.EMAIL),
            activity.findViewById<TextView>(R.id.register_complete_title).text.toString())
        assertFalse(activity.router?.backstack?.lastOrNull()?.controller is TinderFragment)
    }
}
