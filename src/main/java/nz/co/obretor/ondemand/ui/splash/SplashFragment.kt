package nz.co.obretor.ondemand.ui.splash

import appversion.AppVersionHolder
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.decomission.DecommissionActivity
import org.greenrobot.eventbus.Subscribe
import ui.login.BaseFragment

/**
 * The splash: shown while the start-up checks run, then moves on to home for a signed-in account
 * or to login/register.
 */
class SplashFragment : BaseFragment() {

    private val navigateNextTask = Runnable { navigateNext() }

    /** Whether this splash has opened the update screen (it then moves on only when the update is dismissed). */
    private var updateShown = false

    override fun layoutResId(): Int = R.layout.fragment_splash

    override fun onStart() {
        super.onStart()
        OnDemandApp.instance.eventBus().register(this)
        // The start-up checks run once a process (BaseActivity); when they have already run, no
        // version result comes again, so the splash moves on at once.
        if (OnDemandApp.instance.startupChecksRun && !updateShown) {
            view?.post(navigateNextTask)
        }
    }

    override fun onStop() {
        OnDemandApp.instance.eventBus().unregister(this)
        view?.removeCallbacks(navigateNextTask)
        super.onStop()
    }

    /**
     * The force-update check has ended. An update opens the update screen (DecommissionActivity) for
     * the activity's result (BaseActivity.onActivityResult posts a dismissed one again); with no
     * update, or a dismissed one, the splash moves on, and with a forced update it stays.
     */
    @Subscribe
    fun onEvent(holder: AppVersionHolder) {
        if (holder.status != null && !updateShown) {
            updateShown = true
            @Suppress("DEPRECATION")
            requireActivity().startActivityForResult(DecommissionActivity.createIntent(requireContext(), holder.status), 56433)
        } else if (holder.status == null || holder.status.dismissible) {
            view?.post(navigateNextTask)
        }
    }

    fun navigateNext() {
        val screen = if (OnDemandApp.instance.session().isLoggedIn()) {
            NavigateEvent.Screen.HOME
        } else {
            NavigateEvent.Screen.LOGIN_REGISTER
        }
        OnDemandApp.postEvent(NavigateEvent.createFrom(screen))
    }
}
