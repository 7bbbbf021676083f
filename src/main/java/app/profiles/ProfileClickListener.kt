/*
 * Click handler shared by the profile list's add item and footer buttons, routing each tap back to
 * the ProfilesAdapter.
 */
package app.profiles

import android.view.View

class ProfileClickListener(
        val adapter: ProfilesAdapter,
        val action: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        // 0: add a profile, anything else toggles manage mode
        when (action) {
            0 -> adapter.addProfileSelected()
            else -> {
                adapter.manageMode = !adapter.manageMode
                // Every item is rebound because the header, content rows and footer all render
                // differently per mode.
                adapter.notifyDataSetChanged()
                adapter.modeSwitched(adapter.manageMode)
            }
        }
    }
}
