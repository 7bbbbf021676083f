/*
 * Drives the confirmation screen inside RegisterActivity's router: the test pushes the controller,
 * clicks resend and then login, and polls with AppRun.pumpUntil until each step's effect shows.
 */
package app.registration

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.bluelinelabs.conductor.RouterTransaction
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.user.RegistrationInfo
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.ui.userprofiles.register.RegisterActivity
import nz.co.obretor.ondemand.ui.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The email confirmation against the stand-in server: "send again" shows the resent heading; the
 * login loads the profile and the toggles, then goes home as a new login.
 */
@RunWith(RobolectricTestRunner::class)
class EmailConfirmationControllerTest {

    @Test
    fun confirmationResendsThenLogsInHome() {
        // info holds the e-mail and password of AppRun's test login.
        val info = RegistrationInfo().apply { email = AppRun.EMAIL; password = AppRun.PASSWORD }
        AppRun.useStandInServer()
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        activity.router!!.pushController(RouterTransaction.with(EmailConfirmationController.newInstance(info, false)))
        AppRun.pumpUntil { activity.router!!.backstack.last().controller is EmailConfirmationController }
        activity.findViewById<View>(R.id.confirmation_resend).performClick()
        val resent = activity.getString(R.string.reg_confirmation_resent_title)
        // The title view is read null-safely on every poll; the test passes once its text equals
        // the resent heading.
        assertTrue(AppRun.pumpUntil { activity.findViewById<TextView>(R.id.confirmation_complete_title)?.text?.toString() == resent })
        activity.findViewById<View>(R.id.confirmation_login).performClick()
        var next: Intent? = null
        // nextStartedActivity takes the intent off Robolectric's queue, so also keeps it in next
        // the first time one appears.
        assertTrue(AppRun.pumpUntil { shadowOf(activity).nextStartedActivity?.also { next = it } != null })
        assertEquals(HomeActivity::class.java.name, next!!.component!!.className)
        // EXTRA_NEW_LOGIN must be set to true; a missing extra reads as false and fails.
        assertTrue(next!!.getBooleanExtra(HomeActivity.EXTRA_NEW_LOGIN, false))
        assertTrue(OnDemandApp.instance.session().getConsumerProfiles().isNotEmpty())
    }
}
