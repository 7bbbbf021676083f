/*
 * Shows debug values and settings read from the app's shared preferences, and wires every control
 * to DebugMenuClickListener by its position in a fixed list.
 */
package nz.co.obretor.ondemand.ui.debug

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.ToggleButton
import app.debug.DebugClickListener
import app.debug.DebugMenuClickListener
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.base.BaseActivity

/**
 * The debug screen: the signed-in profile's and account's ids, the Cast app id to use after a
 * restart, and the force-update mode that BaseActivity's update check reads
 * ("KEY_DEBUG_FORCE_UPDATE": 0 off, 1 suggest, 2 force).
 */
class DebugActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug)
        val prefs = OnDemandApp.instance.preferences.sharedPreferences
        // The stored Cast id, or the default text when none is saved.
        findViewById<EditText>(R.id.et_chromecast_app_id).setText(prefs.getString("KEY_DEBUG_CAST_ID", "YOUR_CAST_APP_ID"))
        // Exactly one toggle is checked for modes 0, 1 and 2; any other stored value leaves all
        // three unchecked, and the warning shows only for 2.
        val mode = prefs.getInt("KEY_DEBUG_FORCE_UPDATE", 0)
        findViewById<ToggleButton>(R.id.tb_frc_update_off).isChecked = mode == 0
        findViewById<ToggleButton>(R.id.tb_frc_update_suggest).isChecked = mode == 1
        findViewById<ToggleButton>(R.id.tb_frc_update_force).isChecked = mode == 2
        findViewById<View>(R.id.tv_frc_update_warning).visibility = if (mode == 2) View.VISIBLE else View.GONE

        val actions = listOf(R.id.debug_close, R.id.debug_email, R.id.debug_ppid, R.id.debug_profile_id,
            R.id.debug_account_id, R.id.debug_cast_id_save, R.id.debug_cast_id_reset,
            R.id.tb_frc_update_off, R.id.tb_frc_update_suggest, R.id.tb_frc_update_force)
        // Each listener gets the view's index in actions, e.g. debug_close 0 and
        // tb_frc_update_force 9, so reordering the list changes which action a view triggers.
        actions.forEachIndexed { action, id -> findViewById<View>(id).setOnClickListener(DebugMenuClickListener(this, action)) }
        findViewById<View>(R.id.debug_value).setOnClickListener(DebugClickListener(this, "cleared", ""))
    }

    /**
     * Shows a value under its name.
     */
    fun setDebugValue(key: String, value: String) {
        // An empty value shows "(none)", e.g. key "ppid" with "" gives "ppid: (none)".
        findViewById<TextView>(R.id.debug_value).text = if (value.isEmpty()) "$key: (none)" else "$key: $value"
    }
}
