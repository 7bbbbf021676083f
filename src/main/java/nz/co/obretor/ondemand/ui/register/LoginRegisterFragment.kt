/*
 * Gives two buttons, each starting an activity: LoginActivity or RegisterActivity. This fragment
 * is not finished, so it stays underneath the screen it opened.
 */
package nz.co.obretor.ondemand.ui.register

import android.content.Intent
import android.os.Bundle
import android.view.View
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.ui.userprofiles.register.RegisterActivity
import nz.co.obretor.ondemand.ui.login.LoginActivity
import ui.login.BaseFragment

/**
 * The signed-out entry: log in with an account, or register a new one.
 */
class LoginRegisterFragment : BaseFragment() {

    override fun layoutResId(): Int = R.layout.fragment_login_register

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.login_register_login_button).setOnClickListener {
            // Clicks only reach a view that is attached, so requireContext has a context here.
            startActivity(Intent(requireContext(), LoginActivity::class.java))
        }
        view.findViewById<View>(R.id.login_register_register_button).setOnClickListener {
            startActivity(Intent(requireContext(), RegisterActivity::class.java))
        }
    }
}
