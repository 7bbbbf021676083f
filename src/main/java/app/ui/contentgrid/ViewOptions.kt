/*
 * Stores the quick-play flag; the companion generates one view id shared by all instances.
 */
package app.ui.contentgrid

import android.view.View

class ViewOptions(val isQuickPlayEnabled: Boolean = false) {

    companion object Defaults {
        @JvmField
        val generatedViewId = View.generateViewId()
    }
}
