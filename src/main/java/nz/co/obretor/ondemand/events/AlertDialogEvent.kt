package nz.co.obretor.ondemand.events

import android.os.Bundle
import nz.co.obretor.ondemand.ui.dialog.AlertDialog

/**
 * Posted on the app's event bus by an [AlertDialog] when one of its buttons or links is clicked or
 * the dialog is cancelled.
 *
 * @param type what happened
 * @param buttonId the id of the clicked button; for a link, the string resource of the link (0 for
 * a link inside the title or message); 0 for a cancel
 * @param dialog the dialog that posted the event; its tag tells the dialogs apart
 * @param args extras; a link click carries its URL under [KEY_URL]
 */
class AlertDialogEvent @JvmOverloads constructor(
    val type: EventType,
    val buttonId: Int,
    val dialog: AlertDialog,
    val args: Bundle? = null
) {

    enum class EventType {
        CANCEL,
        BUTTON_CLICKED,
        LINK_CLICKED
    }

    companion object {
        /** Key of the clicked link's URL in [args]. */
        const val KEY_URL = "key_url"
    }
}
