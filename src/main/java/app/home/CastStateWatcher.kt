/*
 * Reacts to cast state changes by scheduling the activity's cast overlay runnable two seconds
 * later on its handler.
 */
package app.home

import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import nz.co.obretor.ondemand.ui.home.BaseActivityWithMenu

class CastStateWatcher(val activity: BaseActivityWithMenu) : CastStateListener {
    override fun onCastStateChanged(state: Int) {
        // Skips scheduling when no cast devices exist or a dialog is already open.
        if (state != CastState.NO_DEVICES_AVAILABLE && activity.castIntroductionDialog == null) {
            activity.handler.postDelayed(activity.castOverlayRunnable, 2000)
        }
    }
}
