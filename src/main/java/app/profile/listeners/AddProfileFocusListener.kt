/*
 * Forwards focus changes to a spinner adapter so that it redraws its field background: actionId 0
 * targets the gender adapter and every other id targets the kids-show adapter.
 */
package app.profile.listeners

import android.view.View
import nz.co.obretor.ondemand.play.ui.addprofile.AddProfileActivity

class AddProfileFocusListener(
    private val activity: AddProfileActivity,
    private val actionId: Int,
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when (actionId) {
            0 -> {
                activity.genderAdapter.setFocused(hasFocus)
            }
            else -> {
                activity.kidsShowAdapter.setFocused(hasFocus)
            }
        }
    }
}
