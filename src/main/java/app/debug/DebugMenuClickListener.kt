/*
 * Handles taps on the debug screen's menu entries, with the action chosen by the actionId fixed at
 * construction. Ids 1 to 4 read the current session and show one value through setDebugValue. Ids
 * 5 and 6 store the cast app id in shared preferences. Id 7, id 8 and any other id set the force
 * update mode. Views are looked up on the activity at click time, so the activity must hold a
 * layout with these ids.
 */
package app.debug

import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.debug.DebugActivity

class DebugMenuClickListener(private val activity: DebugActivity,
                             private val actionId: Int): View.OnClickListener {

    override fun onClick(view: View) {
        activity.apply {
            // Any id outside 0 to 8, negatives included, falls through to the else branch and
            // selects forced update mode.
            when (actionId) {
                // Close the debug screen
                0 -> finish()

                // Show values of the current profile and account
                1 ->
                    setDebugValue("email", OnDemandApp.instance.session().getCurrentConsumerProfile()?.email ?: "")

                // A missing current profile or a null field gives an empty string through the
                // elvis operator, so the call never passes null.
                2 ->
                    setDebugValue("ppid", OnDemandApp.instance.session().getCurrentConsumerProfile()?.ppid ?: "")

                3 ->
                    setDebugValue("profile_id", OnDemandApp.instance.session().getCurrentConsumerProfile()?.id ?: "")

                // This branch calls getProfile() without a safe call, so only a null consumerId
                // falls back to the empty string.
                4 ->
                    setDebugValue("account_id", OnDemandApp.instance.session().getProfile().consumerId ?: "")

                // Store the entered Chromecast app id
                5 -> {
                    // The text is stored exactly as entered, even when empty, and the toast says
                    // it takes effect only after a restart.
                    OnDemandApp.instance.preferences.sharedPreferences.edit().putString("KEY_DEBUG_CAST_ID",
                            findViewById<EditText>(R.id.et_chromecast_app_id).text.toString()).apply()
                    Toast.makeText(activity, "Cast ID updated. Please restart", Toast.LENGTH_SHORT).show()
                }

                // Reset the Chromecast app id to the default
                6 -> {
                    // The field and the stored preference get the same string, so the screen
                    // matches what is saved.
                    findViewById<EditText>(R.id.et_chromecast_app_id).setText("YOUR_CAST_APP_ID")
                    OnDemandApp.instance.preferences.sharedPreferences.edit().putString("KEY_DEBUG_CAST_ID", "YOUR_CAST_APP_ID").apply()
                    Toast.makeText(activity, "Cast ID reset. Please restart", Toast.LENGTH_SHORT).show()
                }

                // Force update mode: off
                7 -> {
                    // Each mode branch checks exactly one of the three toggles and clears the
                    // other two, so they stay in step with the stored value 0, 1 or 2.
                    findViewById<ToggleButton>(R.id.tb_frc_update_off).isChecked = true
                    findViewById<ToggleButton>(R.id.tb_frc_update_suggest).isChecked = false
                    findViewById<ToggleButton>(R.id.tb_frc_update_force).isChecked = false
                    OnDemandApp.instance.preferences.sharedPreferences.edit().putInt("KEY_DEBUG_FORCE_UPDATE", 0).apply()
                    // The warning is visible only in forced mode (value 2), and the off and
                    // suggested modes hide it.
                    findViewById<TextView>(R.id.tv_frc_update_warning).visibility = View.GONE
                }

                // Force update mode: suggested
                8 -> {
                    findViewById<ToggleButton>(R.id.tb_frc_update_off).isChecked = false
                    findViewById<ToggleButton>(R.id.tb_frc_update_suggest).isChecked = true
                    findViewById<ToggleButton>(R.id.tb_frc_update_force).isChecked = false
                    OnDemandApp.instance.preferences.sharedPreferences.edit().putInt("KEY_DEBUG_FORCE_UPDATE", 1).apply()
                    findViewById<TextView>(R.id.tv_frc_update_warning).visibility = View.GONE
                }

                // Force update mode: forced
                else -> {
                    findViewById<ToggleButton>(R.id.tb_frc_update_off).isChecked = false
                    findViewById<ToggleButton>(R.id.tb_frc_update_suggest).isChecked = false
                    findViewById<ToggleButton>(R.id.tb_frc_update_force).isChecked = true
                    OnDemandApp.instance.preferences.sharedPreferences.edit().putInt("KEY_DEBUG_FORCE_UPDATE", 2).apply()
                    findViewById<TextView>(R.id.tv_frc_update_warning).visibility = View.VISIBLE
                }
            }
        }
    }
}
