/*
 * Receives the result of the create-profile call. On success the activity records the save and
 * closes with RESULT_OK. On failure a 409 response brings up a too-many-profiles dialog, and other
 * errors are only logged.
 */
package app.profile.listeners

import android.app.Activity
import android.util.Log
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import nz.co.obretor.ondemand.common.model.CreateConsumerProfileResponse
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.ui.addprofile.AddProfileActivity
import nz.co.obretor.ondemand.ui.dialog.AlertDialog
import retrofit2.HttpException

class CreateProfileObserver(
    private val activity: AddProfileActivity,
) : SingleObserver<CreateConsumerProfileResponse> {

    override fun onSubscribe(d: Disposable) {
        // Hands the subscription to the activity, which then controls when it is disposed.
        activity.bindDisposableToDestroy(d)
    }

    override fun onSuccess(response: CreateConsumerProfileResponse) {
        activity.apply {
            onProfileSaved()
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onError(e: Throwable) {
        // A 409 is left out of the log because the dialog below reports it to the user; in both
        // cases the screen stays open.
        if (e !is HttpException || e.code() != 409) {
            Log.e("CreateProfileObserver", "Profile creation failed", e)
        }
        if (e is HttpException) {
            e.code().takeIf { it == 409 }?.let {
                val builder = AlertDialog.Builder()
                builder.titleRes = R.string.error_too_many_profiles_title
                builder.messageRes = R.string.error_too_many_profiles
                builder.addButton(R.id.alert_button_dismiss, R.string.ok, 1)
                builder.build().showAllowingStateLoss(activity, "TAG_ERROR_DIALOG")
            }
        }
    }
}
