/*
 * Reads the email and password, checks that both are filled, and calls login() with itself as the
 * LoginCallback. While it waits, the button is disabled and the loading screen shows.
 * onLoginResult or onFailure then undoes both and acts on the outcome. Each callback returns at
 * once when the fragment is no longer added, so a late answer touches no views. The lateinit views
 * are bound in onViewCreated, which must run before submit or any callback.
 */
package nz.co.obretor.ondemand.ui.login

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import auth.LoginCallback
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.model.LoginResult
import nz.co.obretor.ondemand.ui.base.BaseLoginRegistrationFragment
import nz.co.obretor.ondemand.ui.home.HomeActivity
import nz.co.obretor.ondemand.ui.register.RegisterCompleteFragment
import nz.co.obretor.ondemand.ui.register.RegisterResult

/**
 * The login form: email and password. ALLOWED goes home as a new login; an expired account is
 * shown the grace-period-ended screen; anything else shows its error under the form.
 */
class LoginFragment : BaseLoginRegistrationFragment(), LoginCallback {

    private lateinit var email: EditText
    private lateinit var password: EditText
    private lateinit var error: TextView
    private lateinit var loginButton: Button

    override fun layoutResId(): Int = R.layout.fragment_login

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        email = view.findViewById(R.id.login_email)
        password = view.findViewById(R.id.login_password)
        error = view.findViewById(R.id.login_error)
        loginButton = view.findViewById(R.id.login_button)
        loginButton.setOnClickListener { submit() }
    }

    private fun submit() {
        // The email is trimmed but the password is not, so spaces in a password are kept.
        val emailText = email.text.toString().trim()
        val passwordText = password.text.toString()
        if (emailText.isEmpty() || passwordText.isEmpty()) {
            showError(R.string.login_error_empty_fields)
            return
        }
        error.visibility = View.GONE
        // Disabled so a second tap cannot start another login before an answer comes.
        loginButton.isEnabled = false
        showLoadingScreen()
        login(emailText, passwordText, this)
    }

    override fun onLoginResult(result: LoginResult) {
        // A result arriving after the fragment was removed is ignored.
        if (!isAdded) return
        dismissLoadingScreen()
        loginButton.isEnabled = true
        when (result) {
            LoginResult.ALLOWED -> {
                startActivity(HomeActivity.newIntent(requireContext(), autoPlay = false, isNewLogin = true))
                activity?.finish()
            }
            LoginResult.EXPIRED -> {
                // The grace-period-ended screen gets the field's email, trimmed as on submit.
                val fragment = RegisterCompleteFragment.newInstance(
                    RegisterResult.LOGIN_GRACE_PERIOD_ENDED, email.text.toString().trim())
                (activity as? LoginActivity)?.setFragment(fragment)
                // Allowing state loss means a result that arrives after the activity saved its
                // state does not throw.
                parentFragmentManager.beginTransaction()
                    .replace(R.id.base_login_registration_activity_content, fragment)
                    .commitAllowingStateLoss()
            }
            // Any result other than ALLOWED, EXPIRED and SERVER_UNAVAILABLE is shown as invalid
            // credentials.
            LoginResult.SERVER_UNAVAILABLE -> showError(R.string.login_error_server_unavailable)
            else -> showError(R.string.login_error_invalid_credentials)
        }
    }

    /**
     * A failed call is reported the same way as SERVER_UNAVAILABLE.
     */
    override fun onFailure(e: Throwable) {
        if (!isAdded) return
        dismissLoadingScreen()
        loginButton.isEnabled = true
        showError(R.string.login_error_server_unavailable)
    }

    private fun showError(message: Int) {
        error.setText(message)
        error.visibility = View.VISIBLE
    }
}
