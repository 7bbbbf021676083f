/*
 * Dispatches a click by kind: 0 passes it to the home activity, and any other value posts a
 * navigation event for the target video.
 */
package app.home

import android.view.View
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.model.embedded.SportsVideo
import nz.co.obretor.ondemand.ui.home.BaseHomeActivity

class ClickAction(val target : Any, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                (target as BaseHomeActivity).handleClick()
            }
            else -> {
                // The unchecked casts throw ClassCastException if target does not match kind.
                val item = target as SportsVideo
                val bus = OnDemandApp.instance.eventBus()
                val event = NavigateEvent.fromMediaItem(item, NavigateEvent.Screen.OTHER_BELT)
                bus.post(event)
            }
        }
    }
}
