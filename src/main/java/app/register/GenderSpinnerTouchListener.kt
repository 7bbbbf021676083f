/*
 * Prepares the gender spinner on touch: when the finger lifts, it hides the keyboard and focuses
 * the spinner, and every event marks the adapter focused.
 */
package app.register

import android.view.MotionEvent
import android.view.View
import com.welveza.core4.extensions.hideKeyboard
import app.profile.listeners.ProfileSpinnerAdapter
import nz.co.obretor.ondemand.play.ui.userprofiles.register.RegisterViewController

class GenderSpinnerTouchListener(private val controller: RegisterViewController,
                                 private val genderAdapter: ProfileSpinnerAdapter): View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            controller.activity?.let { it.hideKeyboard() }
            controller.genderSpinner.requestFocus()
        }
        genderAdapter.setFocused(true)
        // Returning false leaves the event unconsumed, so the spinner still handles it as usual.
        return false
    }
}
