/*
 * Logs in, opens SettingsActivity and walks through deleting the account. The delete row shows the
 * warning panel, Proceed replaces it with the confirmation panel, and Yes leads to the done panel
 * and then StartActivity. The test ends with the session signed out and a fresh login to the same
 * account answered UNAUTHORIZED.
 */
package nz.co.obretor.ondemand.ui.settings.account

import android.content.Intent
import android.view.View
import nz.co.obretor.ondemand.AppRun
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.model.LoginResult
import nz.co.obretor.ondemand.ui.settings.SettingsActivity
import nz.co.obretor.ondemand.ui.splash.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Deleting the account against the stand-in server: warning, confirmation, delete; the account is
 * gone from the server, the app signs out and starts again.
 */
@RunWith(RobolectricTestRunner::class)
class DeleteAccountTest {

    @Test
    fun deleteRemovesTheAccountThenSignsOutAndRestarts() {
        AppRun.useStandInServer()
        val broker = ConsumerServiceBroker.instance
        // The login must be ALLOWED first, so the UNAUTHORIZED result at the end can only come
        // from the deletion.
        assertEquals(LoginResult.ALLOWED, broker.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet())
        // the settings' delete-account row opens it
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, Intent()).setup().get()
        // These fixed waits ignore their result; they only give settings time to load and the
        // panel time to open.
        AppRun.pumpUntil(500) { false }
        settings.findViewById<View>(R.id.controller_settings_btn_delete_account).performClick()
        AppRun.pumpUntil(1500) { false }
        // isShown is true only if the view and every ancestor are visible and attached; an id that
        // isn't found gives false.
        fun shown(id: Int) = settings.findViewById<View>(id)?.isShown == true

        assertTrue(shown(R.id.ll_delete_account) && !shown(R.id.ll_delete_account_confirm))
        settings.findViewById<View>(R.id.btn_proceed).performClick()
        // This is checked without pumping, so the click must swap the panels at once.
        assertTrue(shown(R.id.ll_delete_account_confirm) && !shown(R.id.ll_delete_account))
        settings.findViewById<View>(R.id.btn_confirm_yes).performClick()
        assertTrue(AppRun.pumpUntil { shown(R.id.ll_delete_account_done) })

        var next: Intent? = null
        // The intent is captured inside the condition because nextStartedActivity removes it from
        // the queue.
        assertTrue(AppRun.pumpUntil { shadowOf(settings).nextStartedActivity?.also { next = it } != null })
        assertEquals(StartActivity::class.java.name, next!!.component!!.className)
        // the session ends once the logout request (which the deleted account's token fails) is answered
        assertTrue(AppRun.pumpUntil { !OnDemandApp.instance.session().isLoggedIn() })
        // A fresh login answered UNAUTHORIZED shows the account is gone from the server, not just
        // signed out locally.
        assertEquals(LoginResult.UNAUTHORIZED, broker.login(AppRun.EMAIL, AppRun.PASSWORD).blockingGet())
    }
}
