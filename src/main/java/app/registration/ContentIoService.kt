package app.registration

import android.os.Bundle
import android.widget.Toast
import nz.co.obretor.ondemand.common.analytics.SegmentHelper
import nz.co.obretor.ondemand.common.model.user.RegistrationInfo
import nz.co.obretor.ondemand.phone.android.R

/**
 * The email confirmation screen's presenter: the new account's details, and the screen while it
 * is attached (null after onDetach, so late results skip their UI work).
 */
class ContentIoService {
    var controller: EmailConfirmationController? = null
    var segmentHelper: SegmentHelper? = null
    var registrationInfo: RegistrationInfo? = null

    fun loadArguments(args: Bundle) {
        registrationInfo = args.getSerializable("extra_user_dto") as? RegistrationInfo
    }

    /** The login after confirmation failed (e.g. the email is not confirmed yet): says so and stays. */
    fun showFailure() {
        val controller = controller ?: return
        controller.hideLoadingIndicator()
        controller.activity?.let { Toast.makeText(it, R.string.confirmation_login_failed, Toast.LENGTH_LONG).show() }
    }
}
