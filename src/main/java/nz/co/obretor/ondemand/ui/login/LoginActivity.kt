package nz.co.obretor.ondemand.ui.login

import android.os.Bundle
import androidx.fragment.app.Fragment
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.base.BaseLoginRegistrationActivity

/**
 * The login screen of the signed-out flow: hosts [LoginFragment].
 */
class LoginActivity : BaseLoginRegistrationActivity() {

    private var fragment: Fragment? = null

    override fun createFragment(): Fragment = LoginFragment()

    override fun setFragment(frag: Fragment) {
        fragment = frag
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a restore the fragment manager brings back the fragment that was shown.
        if (savedInstanceState == null) {
            val frag = fragment ?: createFragment().also { fragment = it }
            supportFragmentManager.beginTransaction()
                .replace(R.id.base_login_registration_activity_content, frag)
                .commit()
        }
    }
}
