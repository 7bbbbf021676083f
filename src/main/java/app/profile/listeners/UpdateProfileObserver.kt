/*
 * Receives the result of the edit-profile call. On success it records the save, clears the content
 * cache if the content restriction changed, and closes with RESULT_OK and an intent naming the
 * edited profile. Failures are only logged, and the screen stays open.
 */
package app.profile.listeners

import android.app.Activity
import android.content.Intent
import android.util.Log
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import nz.co.obretor.ondemand.common.model.ConsumerProfile
import nz.co.obretor.ondemand.common.model.ConsumerProfileRequest
import nz.co.obretor.ondemand.common.service.ServiceProvider2
import nz.co.obretor.ondemand.play.ui.addprofile.AddProfileActivity

class UpdateProfileObserver(
    private val activity: AddProfileActivity,
    private val profile: ConsumerProfile,
    private val request: ConsumerProfileRequest,
) : SingleObserver<Boolean> {
    override fun onSubscribe(d: Disposable) {
        activity.bindDisposableToDestroy(d)
    }

    /**
     * The Boolean value is not examined, so any success closes the screen, whether the value is
     * true or false.
     */
    override fun onSuccess(response: Boolean) {
        activity.apply {
            onProfileSaved()
            val intent = Intent().apply {
                putExtra("INTENT_EDIT_PROFILE_ID", profile.id)
                // Compares the restriction on the profile as loaded with the one in the sent
                // request; only a change clears the cache and sets the flag.
                if (profile.contentRestriction != request.contentRestriction) {
                    ServiceProvider2.getContentServiceBroker().clearCache()
                    putExtra("INTENT_PROFILE_CONTENT_RESTRICTION_CHANGED", true)
                }
            }

            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onError(e: Throwable) {
        Log.e("UpdateProfileObserver", "Profile update failed", e)
    }
}
