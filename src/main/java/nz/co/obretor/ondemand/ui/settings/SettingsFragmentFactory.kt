package nz.co.obretor.ondemand.ui.settings

import androidx.fragment.app.Fragment
import nz.co.obretor.ondemand.ui.base.ControllerHostFragment
import settings.SettingsController

/**
 * The settings screen's content: the settings controller in a fragment.
 */
object SettingsFragmentFactory {
    fun create(): Fragment = ControllerHostFragment.create(SettingsController::class.java)
}
