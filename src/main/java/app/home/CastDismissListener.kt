/*
 * Clears the activity's cast introduction dialog reference on dismissal, so later null checks
 * allow the dialog to be shown again.
 */
package app.home

import android.content.DialogInterface
import nz.co.obretor.ondemand.ui.home.BaseActivityWithMenu

class CastDismissListener(val activity: BaseActivityWithMenu) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        // reset if it has been dismissed.
        activity.castIntroductionDialog = null
    }
}
