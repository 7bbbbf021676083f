package nz.co.obretor.ondemand.ui.help

import androidx.fragment.app.Fragment
import app.help.HelpController
import nz.co.obretor.ondemand.ui.base.ControllerHostFragment

/**
 * The help screen's content: the help controller (FAQ, contact, version) in a fragment.
 */
object HelpFragmentFactory {
    fun create(): Fragment = ControllerHostFragment.create(HelpController::class.java)
}
