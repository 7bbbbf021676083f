package nz.co.obretor.ondemand.ui.login

import androidx.fragment.app.Fragment
import nz.co.obretor.ondemand.ui.base.BaseLoginRegistrationActivity
import nz.co.obretor.ondemand.ui.register.LoginRegisterFragment

/**
 * The login screen of the signed-out flow.
 */
class LoginActivity : BaseLoginRegistrationActivity() {

    private var fragment: Fragment? = null

    override fun createFragment(): Fragment = LoginRegisterFragment()

    override fun setFragment(frag: Fragment) {
        fragment = frag
    }
}
