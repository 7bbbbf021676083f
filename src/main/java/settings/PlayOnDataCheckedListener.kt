package settings

import android.widget.CompoundButton
import nz.co.obretor.ondemand.OnDemandApp

/**
 * The "play on mobile data" switch: stores its state in the app's preferences.
 */
class PlayOnDataCheckedListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        OnDemandApp.instance.preferences.isPlayVideoUsingData = isChecked
    }
}
