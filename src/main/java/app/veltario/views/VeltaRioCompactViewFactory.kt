/*
 * Builds a vertical LinearLayout for a compact belt item, stamps it with the shared viewId, adds
 * it to the Anko context and returns it. Only the width varies, wide or narrow. Every branch that
 * sets layout params uses a height that wraps content.
 */
package app.veltario.views

import android.view.ViewGroup
import android.widget.LinearLayout
import dordavia.DordaViaSizes
import nz.co.obretor.ondemand.OnDemandApp
import org.jetbrains.anko.`$$Anko$Factories$CustomViews`
import org.jetbrains.anko.Orientation
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Provides compact belt item views
 */
class VeltaRioCompactViewFactory : VeltaRioViewFactory() {
    override fun createView(ui: AnkoContext<*>): LinearLayout {
        val contentLayout = `$$Anko$Factories$CustomViews`.VERTICAL_LAYOUT_FACTORY(AnkoInternals.getContext(ui)).apply {
            id = viewId
            // Lets child views draw outside this layout's bounds.
            clipChildren = false

            // On tablets the width depends on navigation style, and on phones it depends on the
            // current orientation.
            if (OnDemandApp.instance.isTablet) {
                if (OnDemandApp.instance.useIPadNavigation()) {
                    layoutParams = LinearLayout.LayoutParams(DordaViaSizes.widthWide, ViewGroup.LayoutParams.WRAP_CONTENT)
                } else {
                    layoutParams = LinearLayout.LayoutParams(DordaViaSizes.widthNarrow, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            } else {
                // The two orientation checks are independent ifs. If neither matches, layoutParams
                // stays unset.
                if (AnkoInternals.testConfiguration(ui.ctx, orientation = Orientation.LANDSCAPE)) {
                    layoutParams = LinearLayout.LayoutParams(DordaViaSizes.widthWide, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                if (AnkoInternals.testConfiguration(ui.ctx, orientation = Orientation.PORTRAIT)) {
                    layoutParams = LinearLayout.LayoutParams(DordaViaSizes.widthNarrow, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }
        }
        // The view is attached to ui before it is returned, so callers receive a view that is
        // already added.
        AnkoInternals.addView(ui, contentLayout)
        return contentLayout
    }
}
