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
        val result = safeArguments.getSerializable(EXTRA_COMPLETE_MODE) as? RegisterResult
        view.findViewById<TextView>(R.id.register_complete_title).setText(
            if (result == RegisterResult.LOGIN_GRACE_PERIOD_ENDED) R.string.reg_confirmation_resent_title
            else R.string.register_confirmation_title
        )
    }

    companion object {
        const val EXTRA_COMPLETE_MODE = "extra_complete_mode"
        const val EXTRA_EMAIL = "extra_email"

        fun newInstance(result: RegisterResult, email: String?): RegisterCompleteFragment {
            return RegisterCompleteFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(EXTRA_COMPLETE_MODE, result)
                    putString(EXTRA_EMAIL, email)
                }
            }
        }
    }
}
