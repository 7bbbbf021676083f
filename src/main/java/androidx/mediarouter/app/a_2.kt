package androidx.mediarouter.app

import android.view.View
import ondemand.deleteaccount.DeleteAccountController

/**
 * The app's own click action on a delete-account screen (not part of androidx.mediarouter):
 * action 11, the confirmation's "no", goes back to the form.
 */
class a_2(private val controller: DeleteAccountController, private val action: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        if (action == 11) controller.view?.let { DeleteAccountController.showStep(it, 0) }
    }
}
