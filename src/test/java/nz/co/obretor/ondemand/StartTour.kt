package nz.co.obretor.ondemand

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.register.LoginRegisterFragment
import nz.co.obretor.ondemand.ui.splash.StartActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start as a user sees it (README: "Start the app"): launches StartActivity with ACTION_MAIN
 * against the stand-in server, follows the splash to login/register, logs in through the login screen,
 * starts again signed in (home), writes a PNG of each screen to target/screens/ and prints what each shows. Not part of the
 * test run (see the surefire excludes).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTour {

    private val screens = AppRun.Screens()

    private fun show(name: String, activity: Activity) = screens.show(name, activity)

    @Test
    fun start() {
        AppRun.useStandInServer()
        val start = Robolectric.buildActivity(StartActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        show("splash", start)
        AppRun.pumpUntil {
            start.supportFragmentManager.findFragmentById(R.id.base_login_registration_activity_content) is LoginRegisterFragment
        }
        show("signed-out", start)

        start.findViewById<View>(R.id.login_register_login_button).performClick()
        val login = follow(start) ?: return
        show("login", login)
        // an empty email, then a wrong password, each show their message
        login.findViewById<EditText>(R.id.login_password).setText(AppRun.PASSWORD)
        login.findViewById<View>(R.id.login_button).performClick()
        AppRun.pumpUntil(1000) { false }
        show("login-empty-email", login)
        login.findViewById<EditText>(R.id.login_email).setText(AppRun.EMAIL)
        login.findViewById<EditText>(R.id.login_password).setText("wrong-password")
        login.findViewById<View>(R.id.login_button).performClick()
        AppRun.pumpUntil(3000) { false }
        show("login-wrong-password", login)
        login.findViewById<EditText>(R.id.login_password).setText(AppRun.PASSWORD)
        login.findViewById<View>(R.id.login_button).performClick()
        show("logged-in", follow(login) ?: return)

        val again = Robolectric.buildActivity(StartActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        show("signed-in-start", follow(again) ?: return)
    }

    private fun follow(from: Activity): Activity? =
        AppRun.follow(from) ?: null.also { println("no screen after ${from.javaClass.simpleName}") }
}
