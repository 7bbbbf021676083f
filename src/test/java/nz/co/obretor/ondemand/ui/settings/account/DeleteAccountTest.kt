package nz.co.obretor.ondemand.ui.settings.account

import android.content.Intent
import android.view.View
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.model.LoginResult
import nz.co.obretor.ondemand.ui.base.ControllerHostFragment
import nz.co.obretor.ondemand.ui.settings.SettingsActivity
import nz.co.obretor.ondemand.ui.splash.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Deleting the account against the stand-in server: warning, confirmation, delete; the account is
 * gone from the server, the app signs out and starts again. The delete-account screen is named by
 * string: it comes into the build with ui.home.BaseHomeActivity (issue 4); until then this is
 * skipped.
 */
@RunWith(RobolectricTestRunner::class)
class DeleteAccountTest {

    @Test
    fun deleteRemovesTheAccountThenSignsOutAndRestarts() {
        val screen = runCatching { Class.forName("ondemand.deleteaccount.DeleteAccountController") }.getOrNull()
        assumeTrue(screen != null)
        AppRun.useStandInServer()
        val broker = ConsumerServiceBroker.instance
        assertEquals(LoginResult.ALLOWED, broker.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet())
        // hosted as the settings screen's router hosts it
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, Intent()).setup().get()
        val host = settings.supportFragmentManager.findFragmentById(R.id.home_activity_container) as ControllerHostFragment
        host.router!!.pushController(RouterTransaction.with(screen!!.getDeclaredConstructor().newInstance() as Controller))
        AppRun.pumpUntil(500) { false }
        fun shown(id: Int) = settings.findViewById<View>(id)?.isShown == true

        assertTrue(shown(R.id.ll_delete_account) && !shown(R.id.ll_delete_account_confirm))
        settings.findViewById<View>(R.id.btn_proceed).performClick()
        assertTrue(shown(R.id.ll_delete_account_confirm) && !shown(R.id.ll_delete_account))
        settings.findViewById<View>(R.id.btn_confirm_yes).performClick()
        assertTrue(AppRun.pumpUntil { shown(R.id.ll_delete_account_done) })

        var next: Intent? = null
        assertTrue(AppRun.pumpUntil { shadowOf(settings).nextStartedActivity?.also { next = it } != null })
        assertEquals(StartActivity::class.java.name, next!!.component!!.className)
        assertFalse(OnDemandApp.instance.session().isLoggedIn())
        assertEquals(LoginResult.UNAUTHORIZED, broker.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet())
    }
}
