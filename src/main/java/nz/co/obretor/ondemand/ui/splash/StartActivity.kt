/*
 * Runs the app's entry screen: it picks a display mode (splash, login/register or
 * grace-period-ended) from the launch intent or saved state, checks Google Play services, then
 * shows the matching fragment or starts another activity when a NavigateEvent arrives. The mode
 * and the current fragment are shared state: event handling changes the mode, createFragment
 * builds the fragment for it, and displayFragment puts it on screen. Showing the splash fragment
 * records a start time, and both ways of leaving the splash wait until it has been visible for
 * 4000 ms. The Play services outcome goes through onActivityResult or straight to displayFragment,
 * so the first fragment appears only after that check.
 */
package nz.co.obretor.ondemand.ui.splash

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.greenrobot.eventbus.Subscribe
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.base.BaseLoginRegistrationActivity
import nz.co.obretor.ondemand.ui.home.HomeActivity
import nz.co.obretor.ondemand.ui.login.LoginActivity
import nz.co.obretor.ondemand.ui.register.LoginRegisterFragment
import nz.co.obretor.ondemand.ui.register.RegisterCompleteFragment
import nz.co.obretor.ondemand.ui.register.RegisterResult
import nz.co.obretor.ondemand.ui.webview.WebViewActivity
import com.welveza.core4.util.postDelayed

class StartActivity : BaseLoginRegistrationActivity() {

    /**
     * Saved into the instance-state bundle as a Serializable, so the mode survives activity
     * recreation.
     */
    private enum class DisplayMode {
        SPLASH,
        LOGIN_REGISTER,
        LOGIN_GRACE_END,
    }

    /**
     * Null until onCreate sets it; createFragment's else branch treats null like LOGIN_REGISTER.
     */
    private var displayMode: DisplayMode? = null
    /**
     * Set by setFragment or createFragment; displayFragment builds a new one only when this is
     * still null.
     */
    private var fragment: Fragment? = null
    private var errorDialog: Dialog? = null
    /**
     * Zero means the splash was never shown, so no delay is applied when leaving it.
     */
    private var splashStartTime: Long = 0

    /**
     * Location errors are held back while the splash is up and checked once another mode is shown.
     */
    override fun checkLocation() {
        if (displayMode != DisplayMode.SPLASH) {
            checkLocationAndDisplayError()
        }
    }

    /**
     * The else branch covers LOGIN_REGISTER and a null mode.
     */
    override fun createFragment(): Fragment {
        return when (displayMode) {
            DisplayMode.LOGIN_GRACE_END -> {
                checkLocationAndDisplayError()
                RegisterCompleteFragment.newInstance(
                    RegisterResult.LOGIN_GRACE_PERIOD_ENDED, null
                )
            }
            DisplayMode.SPLASH -> {
                SplashFragment()
            }
            else -> {
                checkLocationAndDisplayError()
                LoginRegisterFragment()
            }
        }
    }

    override fun setFragment(frag: Fragment) {
        fragment = frag
    }

    private fun displayFragment() {
        if (fragment == null) {
            fragment = createFragment()
        }

        // keep the splash screen visible for at least the minimum display time
        if (fragment is SplashFragment) {
            splashStartTime = System.currentTimeMillis()
        } else if (splashStartTime > 0) {
            // Example: a replacement requested 1500 ms after the splash appeared gives a delay of
            // 2500 ms; after 4000 ms or more the delay is zero or negative and the replace below
            // runs at once.
            val minimumDisplayTime = 4000
            val splashTime = System.currentTimeMillis() - splashStartTime
            val delay = minimumDisplayTime - splashTime
            if (delay > 0) {
                // The lambda reads the fragment field when it runs, so a fragment assigned during
                // the wait is the one shown; commitAllowingStateLoss lets the commit go ahead even
                // if state has already been saved.
                postDelayed(delay) {
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.replace(
                        R.id.base_login_registration_activity_content,
                        fragment!!
                    ).commitAllowingStateLoss()
                }
                return
            }
        }

        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.base_login_registration_activity_content, fragment!!)
            .commitAllowingStateLoss()
    }

    @Suppress("DEPRECATION")
    private fun setSystemBarsVisible(visible: Boolean) {
        // If no controller is available, the safe calls skip the bar changes; only the decor-fit
        // setting still applies.
        val controller = ViewCompat.getWindowInsetsController(window.decorView)
        controller?.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        if (visible) {
            // When the bars are visible the content is laid out inside them; when they are hidden
            // it draws edge to edge.
            WindowCompat.setDecorFitsSystemWindows(window, true)
            controller?.show(WindowInsetsCompat.Type.systemBars())
        } else {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            controller?.hide(WindowInsetsCompat.Type.systemBars())

        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // The fresh availability check means the direct call from onCreate, which passes
            // SUCCESS rather than RESULT_OK, still takes the initialise branch.
            requestCode == REQUEST_GOOGLE_PLAY_SERVICES -> {
                val availability = GoogleApiAvailability.getInstance()
                val statusCode = availability.isGooglePlayServicesAvailable(this)
                if (resultCode == Activity.RESULT_OK || statusCode == ConnectionResult.SUCCESS) {
                    OnDemandApp.instance.playServices().initialise()
                } else {
                    OnDemandApp.instance.playServices().playServicesUnavailable()
                }
                displayFragment()

            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        // A launcher start (ACTION_MAIN) begins on the splash; any other action goes straight to
        // login/register; a recreated activity keeps its saved mode.
        displayMode = if (savedInstanceState == null) {
            if (intent.action == Intent.ACTION_MAIN) {
                DisplayMode.SPLASH
            } else {
                DisplayMode.LOGIN_REGISTER
            }
        } else {
            savedInstanceState.getSerializable(ARG_SAVED_DISPLAY_MODE) as DisplayMode
        }

        // Set before super.onCreate, hiding the system bars only while the splash is the mode.
        setSystemBarsVisible(displayMode != DisplayMode.SPLASH)

        super.onCreate(savedInstanceState)

        val availability = GoogleApiAvailability.getInstance()

        val resultCode = availability.isGooglePlayServicesAvailable(this)
        // Three outcomes: available, fixable by the user through a dialog, or unavailable with a
        // toast and no further wait.
        if (resultCode == ConnectionResult.SUCCESS) {
            onActivityResult(REQUEST_GOOGLE_PLAY_SERVICES, resultCode, null)
        } else if (availability.isUserResolvableError(resultCode)) {
            // The dialog is reused and made non-cancelable, so the user has to act on it; its
            // result returns under REQUEST_GOOGLE_PLAY_SERVICES.
            if (errorDialog == null) {
                errorDialog = availability.getErrorDialog(
                    this,
                    resultCode,
                    REQUEST_GOOGLE_PLAY_SERVICES
                )
            }
            errorDialog?.let {
                it.setCancelable(false)
                if (!it.isShowing) {
                    it.show()
                }
            }
        } else {
            OnDemandApp.instance.playServices().playServicesUnavailable()
            Toast.makeText(
                this,
                availability.getErrorString(resultCode),
                Toast.LENGTH_LONG
            ).show()
            displayFragment()
        }

        wasRestored = true
    }

    @Subscribe
    override fun onEvent(event: NavigateEvent) {
        // Avoids rebuilding the login/register fragment when it is already the mode.
        if (event.to == NavigateEvent.Screen.LOGIN_REGISTER && displayMode == DisplayMode.LOGIN_REGISTER) {
            // don't recreate the fragment if we are already displaying it
            return
        }
        // Only the splash mode handles navigation here; every other mode defers to the base class.
        if (displayMode == DisplayMode.SPLASH) {
            when (event.to) {
                NavigateEvent.Screen.LOGIN_REGISTER -> {
                    val newMode = DisplayMode.LOGIN_REGISTER
                    setSystemBarsVisible(newMode != DisplayMode.SPLASH)
                    if (displayMode != newMode) {
                        displayMode = newMode
                        fragment = createFragment()
                        displayFragment()
                    }
                }
                NavigateEvent.Screen.HOME -> {
                    val home = HomeActivity.newIntent(this, autoPlay = false, isNewLogin = false)
                    home.putExtras(event.extras)
                    // The same 4000 ms rule as displayFragment; if the splash was never shown, the
                    // home screen starts at once.
                    val minimumDisplayTime = 4000
                    if (splashStartTime > 0) {
                        val splashTime = System.currentTimeMillis() - splashStartTime
                        val delay = minimumDisplayTime - splashTime
                        if (delay > 0) {
                            postDelayed(delay) {
                                startActivity(home)
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                            }
                            return
                        }
                    }
                    startActivity(home)
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                }
                NavigateEvent.Screen.LOGIN_GRACE_PERIOD_ENDED -> {
                    val newMode = DisplayMode.LOGIN_GRACE_END
                    setSystemBarsVisible(newMode != DisplayMode.SPLASH)
                    if (displayMode != newMode) {
                        displayMode = newMode
                        fragment = createFragment()
                        displayFragment()
                    }
                }
                NavigateEvent.Screen.LOGIN -> {
                    startActivity(Intent(this, LoginActivity::class.java))
                }
                NavigateEvent.Screen.EXTERNAL_LINK -> {
                    startActivity(Intent(this, WebViewActivity::class.java).putExtras(event.extras))
                }
                else -> {
                }
            }
        } else {
            super.onEvent(event)
        }
    }

    override fun onDestroy() {
        // Dismissed so the dialog's window does not outlive the activity.
        errorDialog?.dismiss()
        errorDialog = null
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate, whose cast expects this key to be present whenever a saved bundle
        // exists.
        outState.putSerializable(ARG_SAVED_DISPLAY_MODE, displayMode)
    }

    companion object {
        /**
         * Links the Play services error dialog's result to the matching branch in
         * onActivityResult.
         */
        private const val REQUEST_GOOGLE_PLAY_SERVICES = 9001

        private const val ARG_SAVED_DISPLAY_MODE = "saved_dm"
    }
}
