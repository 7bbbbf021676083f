package nz.co.obretor.ondemand.play.ui.addprofile

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Intent
import android.view.View
import app.profile.listeners.DeleteProfileRunnable
import com.orhanobut.logger.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import nz.co.obretor.ondemand.common.model.ConsumerProfile
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.phone.android.R

/**
 * The delete step of the edit-profile screen: a confirmation dialog over the form, the delete
 * call, then (DeleteProfileRunnable) a success view that fades in before the screen closes.
 */
class DeleteProfileController(val activity: AddProfileActivity, private val profile: ConsumerProfile) {

    /** The overlay holding the confirmation dialog and the success view. */
    val view: View? = activity.findViewById(R.id.delete_profile_view)

    fun showDialog() {
        val view = view ?: return
        view.visibility = View.VISIBLE
        view.findViewById<View>(R.id.delete_profile_dialog).visibility = View.VISIBLE
        view.findViewById<View>(R.id.delete_profile_confirm).setOnClickListener { deleteProfile() }
        view.findViewById<View>(R.id.delete_profile_cancel).setOnClickListener {
            hideDialog()
            view.visibility = View.GONE
        }
    }

    fun hideDialog() {
        view?.findViewById<View>(R.id.delete_profile_dialog)?.visibility = View.GONE
    }

    private fun deleteProfile() {
        activity.bindDisposableToDestroy(ConsumerServiceBroker.instance.deleteConsumerProfile(profile.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DeleteProfileRunnable(this, profile)) { error ->
                    Logger.e(error, "Delete failed")
                    hideDialog()
                    view?.visibility = View.GONE
                })
    }

    /**
     * Closes the screen once the success view has faded in, telling the caller which profile went
     * and whether it was the current one.
     */
    class SuccessAnimatorListener(
            private val controller: DeleteProfileController,
            private val removedCurrentProfile: Boolean
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            controller.activity.setResult(Activity.RESULT_OK, Intent()
                    .putExtra("INTENT_DELETED_PROFILE_ID", controller.profile.id)
                    .putExtra("INTENT_CURRENT_PROFILE_DELETED", removedCurrentProfile))
            controller.activity.finish()
        }
    }
}
