/*
 * Logs the user out, then restarts the app at StartActivity in a new task.
 */
package nz.co.obretor.ondemand.ui.settings.account

import android.content.Intent
import ondemand.deleteaccount.DeleteAccountController
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.ui.splash.StartActivity

internal class RestartAppAction(private val controller: DeleteAccountController): () -> Unit {
    override fun invoke() {
        OnDemandApp.instance.logout(false)

        val restartApp = Intent(controller.activity, StartActivity::class.java)
        // CLEAR_TASK with NEW_TASK removes the existing activities from the task, so Back cannot
        // return to the account screens.
        restartApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or
                Intent.FLAG_ACTIVITY_NEW_TASK)
        controller.startActivity(restartApp)
    }
}
