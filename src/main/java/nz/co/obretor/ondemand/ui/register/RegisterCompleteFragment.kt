/*
 * Shows one title chosen from the RegisterResult and email in its arguments. newInstance stores
 * both under EXTRA_COMPLETE_MODE and EXTRA_EMAIL.
 */
package nz.co.obretor.ondemand.ui.register

import android.os.Bundle
import android.view.View
import android.widget.TextView
import nz.co.obretor.ondemand.phone.android.R
import ui.login.BaseFragment

/**
 * The end of a registration or login: what happened ("extra_complete_mode") for the email given.
 */
class RegisterCompleteFragment : BaseFragment() {

    override fun layoutResId(): Int = R.layout.fragment_register_complete

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing value, or one that is not a RegisterResult, gives null. That falls to the
        // confirmation title, the same one SUCCESS gets.
        val result = safeArguments.getSerializable(EXTRA_COMPLETE_MODE) as? RegisterResult
        // A missing email becomes "", so the formatted titles get an empty address.
        val email = safeArguments.getString(EXTRA_EMAIL).orEmpty()
        view.findViewById<TextView>(R.id.register_complete_title).text = when (result) {
            // This title takes no email.
            RegisterResult.LOGIN_GRACE_PERIOD_ENDED -> getString(R.string.login_grace_period_ended)
            RegisterResult.EMAIL_ALLOCATED -> getString(R.string.register_email_allocated, email)
            RegisterResult.EMAIL_UNAVAILABLE -> getString(R.string.register_email_unavailable, email)
            else -> getString(R.string.register_confirmation_title)
        }
    }

    companion object {
        const val EXTRA_COMPLETE_MODE = "extra_complete_mode"
        const val EXTRA_EMAIL = "extra_email"

        fun newInstance(result: RegisterResult, email: String?): RegisterCompleteFragment {
            return RegisterCompleteFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(EXTRA_COMPLETE_MODE, result)
                    // The email may be null here; the fragment then reads it back as "".
                    putString(EXTRA_EMAIL, email)
                }
            }
        }
    }
}
