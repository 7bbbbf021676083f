/*
 * Handles touches on the add-profile form according to the actionId given at construction. It
 * hides the keyboard and moves focus between the form and the two spinners, keeping the adapters'
 * focused flags in step with the focus.
 */
package app.profile.listeners

import android.view.MotionEvent
import android.view.View
import com.welveza.core4.extensions.hideKeyboard
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.ui.addprofile.AddProfileActivity

class AddProfileTouchListener(
    private val activity: AddProfileActivity,
    private val actionId: Int,
) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (actionId) {
            0 -> {
                activity.apply {
                    hideKeyboard()
                    findViewById<View>(R.id.add_profile_form_view).requestFocus()
                }
            }
            1 -> {
                activity.apply {
                    hideKeyboard()
                    genderAdapter.setFocused(false)
                    kidsShowAdapter.setFocused(false)
                    // Both adapters are unfocused before the current view loses focus, so neither
                    // spinner keeps its focused background.
                    currentFocus?.clearFocus()
                }
            }
            2 -> {
                activity.apply {
                    // The keyboard is hidden on press and focus is requested on release, but the
                    // adapter is marked focused on every event, moves included.
                    if (event?.action == MotionEvent.ACTION_DOWN) {
                        hideKeyboard()
                    }
                    if (event?.action == MotionEvent.ACTION_UP) {
                        genderSpinner.requestFocus()
                    }
                    genderAdapter.setFocused(true)
                }
            }
            else -> {
                activity.apply {
                    if (event?.action == MotionEvent.ACTION_DOWN) {
                        hideKeyboard()
                    }
                    if (event?.action == MotionEvent.ACTION_UP) {
                        kidsShowSpinner.requestFocus()
                    }
                    kidsShowAdapter.setFocused(true)
                }
            }
        }

        // Returning false leaves the event unconsumed, so the touched view still handles it in its
        // usual way.
        return false
    }
}
