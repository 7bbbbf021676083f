/*
 * Runs when a profile delete completes. It logs the result, sends an analytics event and hides the
 * dialog, then fades in a success view. If the deleted profile was the current one, it also clears
 * the stored current-profile id.
 */
package app.profile.listeners

import android.view.View
import com.orhanobut.logger.Logger
import io.reactivex.functions.Action
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.SegmentHelper
import nz.co.obretor.ondemand.common.model.ConsumerProfile
import nz.co.obretor.ondemand.common.model.PageType
import com.welveza.core4.extensions.show
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.ui.addprofile.DeleteProfileController

class DeleteProfileRunnable(private val controller: DeleteProfileController, private val profile: ConsumerProfile) : Action {

    override fun run() {
        Logger.i("Delete success")
        SegmentHelper(controller.activity, PageType.EditProfile, AnalyticsEvent.ProfileDelete)
        controller.hideDialog()
        // If the controller has no view or the success view is absent, the whole block is skipped,
        // including the preference clearing.
        controller.view?.findViewById<View>(R.id.delete_profile_success)?.apply {
            show()
            alpha = 0f
            // This is computed before the preference is cleared, so it records whether the deleted
            // profile was current; the animation listener receives this flag.
            val isRemovedProfileCurrentProfile = OnDemandApp.instance.preferences.currentProfileId == profile.id
            if (isRemovedProfileCurrentProfile) {
                // Putting null removes the key from SharedPreferences.
                OnDemandApp.instance.preferences.sharedPreferences.edit().putString("KEY_CURRENT_PROFILE_ID", null).apply()
            }
            animate().alpha(1f).setListener(DeleteProfileController.SuccessAnimatorListener(controller, isRemovedProfileCurrentProfile))
        }
    }
}
