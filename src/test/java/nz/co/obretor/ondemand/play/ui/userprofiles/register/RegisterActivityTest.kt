package nz.co.obretor.ondemand.play.ui.userprofiles.register

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dordavia.DordaViaSizes
import marketing.optin.MarketingOptinFragment
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import app.onboarding.tinder.TinderFragment
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.ui.userprofiles.addmore.AddMoreViewController
import nz.co.obretor.ondemand.ui.register.RegisterCompleteFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Signing up through RegisterActivity against the stand-in server: a new email makes the account,
 * signs it in and goes on to the show picker; a picked show and the newsletter opt-in reach the
 * server; a taken email is refused.
 */
// The service brokers are built once per test JVM with the first test's app (as once per process
// on a device), so the test that signs in runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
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
    fun newEmailRegistersThenPickedShowAndNewsletterReachTheServer() {
        fill("picker@example.com")
        val grid = { activity.findViewById<RecyclerView>(R.id.tinder_show_grid) }
        assertTrue(AppRun.pumpUntil { top() is TinderFragment && (grid()?.childCount ?: 0) > 0 })
        assertTrue(OnDemandApp.instance.session().isLoggedIn())
        grid().getChildAt(1).performClick()
        activity.findViewById<View>(R.id.tinder_button).performClick()
        assertTrue(AppRun.pumpUntil { top() is MarketingOptinFragment })
        // A phone in portrait lays the picked shows out in as many columns as their adapter fills.
        val picked = activity.findViewById<RecyclerView>(R.id.tinder_selected_show_grid).layoutManager as GridLayoutManager
        assertEquals(DordaViaSizes.phoneColumns, picked.spanCount)
        activity.findViewById<View>(R.id.marketing_button_optin).performClick()
        assertTrue(AppRun.pumpUntil { top() is AddMoreViewController })
        val profile = AppRun.server.ownerProfile("picker@example.com")!!
        assertEquals("Ana", profile["firstName"])
        assertEquals(true, profile["newsletterSubscription"])
        assertEquals(1, (profile["favouriteShows"] as List<*>).size)
    }

    private fun top() = activity.router?.backstack?.lastOrNull()?.controller

    @Test
    fun takenEmailIsRefused() {
        fill(AppRun.EMAIL)
        assertTrue(AppRun.pumpUntil {
            activity.supportFragmentManager.findFragmentById(R.id.register_fragment_content) is RegisterCompleteFragment
        })
        assertEquals(activity.getString(R.string.register_email_unavailable, AppRun.EMAIL),
            activity.findViewById<TextView>(R.id.register_complete_title).text.toString())
        assertFalse(top() is TinderFragment)
    }
}
