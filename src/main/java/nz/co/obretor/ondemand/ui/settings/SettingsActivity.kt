/*
 * Settings screen that places the fragment from SettingsFragmentFactory in the home container. It
 * intercepts the delete-account navigation event and pushes DeleteAccountController onto the
 * router of the ControllerHostFragment in that container. All other navigation events go to the
 * base activity.
 */
package nz.co.obretor.ondemand.ui.settings

import android.graphics.Color
import android.os.Bundle
import com.bluelinelabs.conductor.RouterTransaction
import nz.co.obretor.ondemand.R
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.ui.base.ControllerHostFragment
import nz.co.obretor.ondemand.ui.home.BaseActivityWithMenu
import ondemand.deleteaccount.DeleteAccountController
import org.greenrobot.eventbus.Subscribe

class SettingsActivity: BaseActivityWithMenu() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_home)

        super.onCreate(savedInstanceState)

        window.decorView.setBackgroundColor(Color.WHITE)

        // On recreation, the restored fragment is kept. commitAllowingStateLoss does not throw if
        // state was already saved, but in that case the transaction can be lost.
        if (savedInstanceState == null) {
            // at first load, show content
            supportFragmentManager.beginTransaction()
                .replace(R.id.home_activity_container, SettingsFragmentFactory.create())
                .commitAllowingStateLoss()
        }
    }

    /** The settings' delete-account row opens that screen over the settings. */
    @Subscribe
    override fun onEvent(navigateEvent: NavigateEvent) {
        // If the container does not hold a ControllerHostFragment, or it has no router, the as?
        // cast and ?. calls make this event do nothing.
        if (navigateEvent.to == NavigateEvent.Screen.DELETE_ACCOUNT) {
            (supportFragmentManager.findFragmentById(R.id.home_activity_container) as? ControllerHostFragment)
                ?.router?.pushController(RouterTransaction.with(DeleteAccountController()))
        } else {
            super.onEvent(navigateEvent)
        }
    }

    override fun getTitleText(): String {
        return getString(R.string.settings)
    }
}
