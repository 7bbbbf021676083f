/*
 * Walks the sign-up flow through real activities under Robolectric, writing a screenshot at each
 * step through AppRun.Screens. The registration activity hosts a Conductor router, and the
 * controller on top of its backstack shows which step is on screen. step pumps the looper until a
 * condition holds, pumps a further 1000 ms so the screen settles, then writes it; on a timeout it
 * prints a note and carries on instead of failing. Each click depends on the screen the previous
 * step left, so the order cannot change. Last, a separately added expired account logs in on a
 * fresh login screen.
 */
package nz.co.obretor.ondemand

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import app.onboarding.tinder.TinderFragment
import app.registration.EmailConfirmationController
import com.bluelinelabs.conductor.Controller
import marketing.optin.MarketingOptinFragment
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.ui.userprofiles.addmore.AddMoreViewController
import nz.co.obretor.ondemand.play.ui.userprofiles.register.RegisterActivity
import nz.co.obretor.ondemand.ui.login.LoginActivity
import nz.co.obretor.ondemand.ui.register.LoginRegisterFragment
import nz.co.obretor.ondemand.ui.register.RegisterCompleteFragment
import nz.co.obretor.ondemand.ui.splash.StartActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Signing up as a user sees it, against the stand-in server: from the signed-out start to the
 * registration form (an empty form refused), the show picker (two shows picked), the marketing
 * opt-in (taken), the kids profile offer, the email confirmation (sent again), then logging in
 * home; last, an account past its grace period to confirm is told so at login. Writes target/screens/register-NN-*.png and prints what each screen shows. Not part of the
 * test run (see the surefire excludes).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RegisterTour {

    private val screens = AppRun.Screens("register-")
    private val email = "tour.viewer@example.com"

    @Test
    fun register() {
        AppRun.useStandInServer()
        // The controller is kept, not just the activity, so the start screen can be paused and
        // stopped once registration opens.
        val startController = Robolectric.buildActivity(StartActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        val start = startController.get()
        // Signed out, the start screen puts LoginRegisterFragment in its content container; the
        // tour waits until it is there.
        AppRun.pumpUntil {
            start.supportFragmentManager.findFragmentById(R.id.base_login_registration_activity_content) is LoginRegisterFragment
        }
        screens.show("signed-out", start)
        start.findViewById<View>(R.id.login_register_register_button).performClick()
        val register = AppRun.follow(start) as RegisterActivity
        // Moves the start screen to the background, as happens when the registration screen covers
        // it.
        startController.pause().stop()
        screens.show("form", register)

        // All fields are still empty here, so this click is refused, and the next screenshot is
        // taken with no pumping in between.
        register.findViewById<View>(R.id.register_button).performClick()
        screens.show("form-refused", register)
        register.findViewById<EditText>(R.id.register_first_name).setText("Tui")
        register.findViewById<EditText>(R.id.register_last_name).setText("Tourist")
        register.findViewById<EditText>(R.id.register_email).setText(email)
        register.findViewById<EditText>(R.id.register_password).setText("tour-pass-1")
        register.findViewById<EditText>(R.id.register_year).setText("1992")
        // setSelection is zero-based, so this picks the spinner's fourth entry.
        register.findViewById<Spinner>(R.id.register_gender).setSelection(3)
        register.findViewById<View>(R.id.register_button).performClick()

        // Looked up on each call, because the grid only exists once the show picker is on screen.
        val grid = { register.findViewById<RecyclerView>(R.id.tinder_show_grid) }
        step(register, "show-picker") { top(register) is TinderFragment && (grid()?.childCount ?: 0) > 0 }
        // Children 0 and 2 are the first and third visible tiles, which gives the two picked
        // shows.
        grid().getChildAt(0).performClick()
        grid().getChildAt(2).performClick()
        screens.show("shows-picked", register)

        register.findViewById<View>(R.id.tinder_button).performClick()
        step(register, "marketing-optin") { top(register) is MarketingOptinFragment }
        register.findViewById<View>(R.id.marketing_button_optin).performClick()
        step(register, "add-kids-profile") { top(register) is AddMoreViewController }
        // Prints only these two keys of the server's stored profile, or null if it has none.
        println("server: ${email}'s profile " + AppRun.server.ownerProfile(email)?.filterKeys { it == "newsletterSubscription" || it == "favouriteShows" })

        register.findViewById<View>(R.id.add_more_continue).performClick()
        step(register, "email-confirmation") { top(register) is EmailConfirmationController }
        register.findViewById<View>(R.id.confirmation_resend).performClick()
        // The step counts as done once the router holds three controllers and the top one has a
        // view.
        step(register, "email-sent-again") { register.router!!.backstackSize == 3 && top(register)?.view != null }

        register.findViewById<View>(R.id.confirmation_login).performClick()
        // follow gives null when no screen opened; the tour then ends with a printed note.
        val home = AppRun.follow(register) ?: return println("no screen after the email confirmation")
        screens.show("home", home)

        // an account whose grace period to confirm its email has ended is told so at login
        AppRun.server.addAccount("late.viewer@example.com", "late-pass-1", expired = true)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.login_email).setText("late.viewer@example.com")
        login.findViewById<EditText>(R.id.login_password).setText("late-pass-1")
        login.findViewById<View>(R.id.login_button).performClick()
        // The grace-period message is a RegisterCompleteFragment in the login screen's content
        // container.
        step(login, "login-grace-period-ended") {
            login.supportFragmentManager.findFragmentById(R.id.base_login_registration_activity_content) is RegisterCompleteFragment
        }
    }

    /**
     * Null when the router is missing or its backstack is empty.
     */
    private fun top(activity: RegisterActivity): Controller? = activity.router?.backstack?.lastOrNull()?.controller

    private fun step(activity: Activity, name: String, done: () -> Boolean) {
        if (!AppRun.pumpUntil(done = done)) println("timed out waiting for $name")
        AppRun.pumpUntil(1000) { false }
        screens.show(name, activity)
    }
}
