package nz.co.obretor.ondemand

import android.app.Activity
import android.content.Intent
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.register.LoginRegisterFragment
import nz.co.obretor.ondemand.ui.splash.StartActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start as a user sees it (README: "Start the app"): launches StartActivity with ACTION_MAIN
 * against the stand-in server, follows the splash to the next screen signed out and then signed
 * in, writes a PNG of each screen to target/screens/ and prints what each shows. Not part of the
 * test run (see the surefire excludes).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTour {

    private val dir = File(System.getProperty("screens.dir") ?: "target/screens")
    private var count = 0

    private fun show(name: String, activity: Activity) {
        val root = activity.window.decorView
        val file = File(dir, "%02d-%s.png".format(++count, name))
        AppRun.writePng(root, file)
        println("screen ${file.name} (${activity.javaClass.simpleName}): " + AppRun.texts(root).joinToString(" | "))
    }

    @Test
    fun start() {
        AppRun.useStandInServer()
        val start = Robolectric.buildActivity(StartActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        show("splash", start)
        AppRun.pumpUntil {
            start.supportFragmentManager.findFragmentById(R.id.base_login_registration_activity_content) is LoginRegisterFragment
        }
        show("signed-out", start)

        ConsumerServiceBroker.instance.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet()
        val again = Robolectric.buildActivity(StartActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        var next: Intent? = null
        AppRun.pumpUntil {
            next = shadowOf(again).nextStartedActivity
            next != null
        }
        val screen = next ?: return println("no screen after the splash")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(screen.component!!.className) as Class<Activity>
        show("signed-in", Robolectric.buildActivity(type, screen).setup().get())
    }
}
