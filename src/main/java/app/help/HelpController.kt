/*
 * Shows a help screen with two tappable options and a version line, with loading turned off, and
 * turns off the host's menu for as long as the screen is attached.
 */
package app.help

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.loading.LoadingIndicatorController
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.ui.home.BaseActivityWithMenu

class HelpController : LoadingIndicatorController() {

    /**
     * Returns false because the screen fetches nothing before showing its content.
     */
    override fun isLoadingEnabled(): Boolean = false

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup): View {
        val controller = inflater.inflate(R.layout.controller_help, container, false)

        // The number passed with this controller tells the shared listener type which option was
        // tapped: 0 here, 1 for the contact view.
        controller.findViewById<View>(R.id.controller_help_faq).setOnClickListener(HelpOptionClickListener(this, 0))

        controller.findViewById<View>(R.id.controller_help_contact).setOnClickListener(HelpOptionClickListener(this, 1))

        controller.findViewById<TextView>(R.id.controller_help_version).apply {
            // The controller's resources, not the TextView's; they may be null before attachment
            val appName = this@HelpController.resources?.getString(R.string.app_name) ?: ""
            OnDemandApp.instance
            // The version and build numbers are fixed in this string rather than read from the
            // installed package, so they must be edited here on each release.
            text = "Version: $appName v6.1.0 (1216)"
        }

        return controller
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Disable the menu while this controller is attached
        (activity as? BaseActivityWithMenu)?.menuEnabled = false
    }

    /**
     * Mirrors onAttach; with the safe cast, a host that is not a BaseActivityWithMenu is left
     * untouched both times.
     */
    override fun onDetach(view: View) {
        super.onDetach(view)
        // Enable the menu again when this controller is detached
        (activity as? BaseActivityWithMenu)?.menuEnabled = true
    }
}
