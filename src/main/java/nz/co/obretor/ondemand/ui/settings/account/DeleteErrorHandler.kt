/*
 * Handles a failed delete request by dismissing the loading screen and showing a cancelable alert
 * with a title, a message and two buttons. The throwable is never read, so every failure shows the
 * same dialog.
 */
package nz.co.obretor.ondemand.ui.settings.account

import androidx.appcompat.app.AppCompatActivity
import ondemand.deleteaccount.DeleteAccountController
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.base.BaseActivity
import nz.co.obretor.ondemand.ui.dialog.AlertDialog

internal class DeleteErrorHandler(private val controller: DeleteAccountController): (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        (controller.activity as? BaseActivity)?.dismissLoadingScreen()
        (controller.activity as? AppCompatActivity)?.run {
            val builder = AlertDialog.Builder()
            builder.messageRes = R.string.controller_delete_account_error_message
            builder.cancelable = true
            builder.titleRes = R.string.controller_delete_account_error_title
            builder.dismissOnButtonClick = true
            builder.addButton(0, R.string.controller_delete_account_error_btn, 2)
            builder.addButton(1, R.string.controller_delete_account_error_contact_btn, 4)
            val alertDialog = builder.build()

            alertDialog.show(supportFragmentManager, "")
        }
    }

}
