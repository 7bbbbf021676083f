/*
 * Hosts the sign-up controllers in a Conductor router and answers navigation events during the
 * flow. onCreate attaches the router and sets RegisterViewController as the root only when none
 * was restored. The @Subscribe onEvent handles HOME and the two email errors itself, and passes
 * every other screen to BaseActivity.
 */
package nz.co.obretor.ondemand.play.ui.userprofiles.register

import android.os.Bundle
import android.view.ViewGroup
import app.loading.LoadingHost
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.RouterTransaction
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.common.model.user.RegistrationInfo
import nz.co.obretor.ondemand.ui.base.BaseActivity
import nz.co.obretor.ondemand.ui.home.HomeActivity
import nz.co.obretor.ondemand.ui.register.RegisterCompleteFragment
import nz.co.obretor.ondemand.ui.register.RegisterResult
import org.greenrobot.eventbus.Subscribe

/**
 * The sign-up flow: the registration form, then the show picker, the marketing opt-in, the kids
 * profile offer and the email confirmation, as Conductor controllers. A refused email shows
 * RegisterCompleteFragment over the form; home ends the flow.
 */
class RegisterActivity : BaseActivity(), LoadingHost {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        val router = Conductor.attachRouter(this, findViewById<ViewGroup>(R.id.register_controller_container), savedInstanceState)
        // After recreation the router restores its own stack, and this check keeps a second root
        // from replacing it.
        if (!router.hasRootController()) {
            router.setRoot(RouterTransaction.with(RegisterViewController()))
        }
        // BaseActivity's router field is set only once the root is in place.
        this.router = router
    }

    @Subscribe
    override fun onEvent(navigateEvent: NavigateEvent) {
        when (navigateEvent.to) {
            NavigateEvent.Screen.HOME -> {
                // "key.login" defaults to false when absent. finish() ensures back from home does
                // not return to the sign-up flow.
                startActivity(HomeActivity.newIntent(this, false, navigateEvent.extras.getBoolean("key.login")))
                finish()
            }
            NavigateEvent.Screen.REGISTER_ERROR_EMAIL_ALLOCATED, NavigateEvent.Screen.REGISTER_ERROR_EMAIL_UNAVAILABLE -> {
                // The event must carry a RegisterResult under "extra_complete_mode", because this
                // cast is not nullable.
                val result = navigateEvent.extras.getSerializable("extra_complete_mode") as RegisterResult
                // The user details are optional, and without them the fragment gets a null email.
                val info = navigateEvent.extras.getSerializable("extra_user_dto") as? RegistrationInfo
                // commitAllowingStateLoss keeps the commit from throwing after state is saved. The
                // back-stack entry lets back return to the form.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.register_fragment_content, RegisterCompleteFragment.newInstance(result, info?.email))
                    .addToBackStack(null)
                    .commitAllowingStateLoss()
            }
            else -> super.onEvent(navigateEvent)
        }
    }
}
