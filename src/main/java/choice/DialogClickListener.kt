/*
 * Routes a click on a dialog row or button to one of three targets, chosen by the kind code set at
 * construction. Kind 0 updates a SingleChoiceAdapter's selection. Kind 1 posts a button-clicked
 * AlertDialogEvent and then dismisses the dialog. Any other kind forwards the click to
 * CastCaptionsDialogAdapter.onItemClicked.
 */
package choice

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.events.AlertDialogEvent
import nz.co.obretor.ondemand.ui.dialog.AlertDialog
import nz.co.obretor.ondemand.ui.video.chromecast.CastCaptionsDialogAdapter

class DialogClickListener : View.OnClickListener {

    private val position: Int
    private val target: Any
    private val kind: Int

    /**
     * This constructor always sets kind 1, and position is the value sent with the event.
     */
    constructor(position: Int, target: AlertDialog) {
        this.position = position
        this.target = target
        kind = 1
    }

    constructor(target: RecyclerView.Adapter<*>, position: Int, kind: Int) {
        this.target = target
        this.position = position
        this.kind = kind
    }

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // The target must match the kind, or the cast throws ClassCastException.
                val adapter = target as SingleChoiceAdapter
                adapter.selectedIndex = position
                adapter.callback.onItemSelected(position)
                // Rebinding every row moves the icon from the old selection to the new one.
                adapter.notifyDataSetChanged()
            }
            1 -> {
                val dialog = target as AlertDialog
                OnDemandApp.postEvent(AlertDialogEvent(AlertDialogEvent.EventType.BUTTON_CLICKED, position, dialog))
                dialog.dismissAllowingStateLoss()
            }
            else -> CastCaptionsDialogAdapter.onItemClicked(target as CastCaptionsDialogAdapter, position, view)
        }
    }
}
