package nz.co.obretor.ondemand.ui.base

import android.os.Bundle
import androidx.fragment.app.Fragment
import nz.co.obretor.ondemand.phone.android.R

/**
 * Base of the screens of the signed-out flow: one fragment at a time in
 * R.id.base_login_registration_activity_content, and a location check each time the screen resumes.
 */
abstract class BaseLoginRegistrationActivity : BaseActivity() {

    /**
     * Checks that the device is in New Zealand (see [checkLocationAndDisplayError]).
     */
    open fun checkLocation() {
        checkLocationAndDisplayError()
    }

    abstract fun createFragment(): Fragment

    /**
     * Hands in the fragment to show instead of the one [createFragment] would make.
     */
    abstract fun setFragment(frag: Fragment)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_login_registration)
    }

    override fun onResume() {
        super.onResume()
        checkLocation()
    }
}
