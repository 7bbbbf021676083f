/*
 * Holds three view ids, each generated once when the companion initialises and shared by every
 * instance.
 */
package app.ui.contentgrid

import android.view.View

// The flag is accepted but not stored.
class ViewIds(isQuickPlayEnabled: Boolean = false) {

    companion object Defaults {

        @JvmField
        val firstViewId = View.generateViewId()

        @JvmField
        val secondViewId = View.generateViewId()

        @JvmField
        val thirdViewId = View.generateViewId()
    }
}
