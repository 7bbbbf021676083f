/*
 * Turns a tap in an alert dialog into an AlertDialogEvent posted through OnDemandApp. Action 0
 * reads the payload as a URL string and posts LINK_CLICKED with it in a Bundle. Any other action
 * reads it as the tapped TextView and posts BUTTON_CLICKED.
 */
package dialogs

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.welveza.core4.extensions.setTextAlpha
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.events.AlertDialogEvent
import nz.co.obretor.ondemand.ui.dialog.AlertDialog

class DialogClickListener(
    val dialogId: Int,
    val dialog: AlertDialog,
    val payload: Any?,
    val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Action 0 is a link click, any other action is a button click
        when (action) {
            0 -> {
                // A payload of the wrong type makes this cast throw ClassCastException before
                // anything is posted.
                val url = payload as String
                OnDemandApp.postEvent(
                    AlertDialogEvent(
                        AlertDialogEvent.EventType.LINK_CLICKED,
                        dialogId,
                        dialog,
                        Bundle().also {
                            it.putString(AlertDialogEvent.KEY_URL, url)
                        }
                    )
                )
            }
            else -> {
                val button = payload as TextView
                OnDemandApp.postEvent(
                    AlertDialogEvent(
                        AlertDialogEvent.EventType.BUTTON_CLICKED,
                        dialogId,
                        dialog
                    )
                )
                // The button is dimmed to alpha 84 (255 * 0.33 = 84.15, truncated) and disabled
                // after posting, so it can't post again.
                setTextAlpha(button, (255 * 0.33f).toInt())
                button.isEnabled = false
            }
        }
    }

}
