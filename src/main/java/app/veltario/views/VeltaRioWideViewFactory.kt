package app.veltario.views

import android.widget.LinearLayout
import dordavia.DordaViaSizes
import nz.co.obretor.ondemand.OnDemandApp
import org.jetbrains.anko.`$$Anko$Factories$CustomViews`
import org.jetbrains.anko.Orientation
import viewdsl.ViewBuilderContext
import viewhelpers.ContextHelpers

/**
 * Provides wide belt item views
 */
class VeltaRioWideViewFactory : VeltaRioViewFactory() {
    override fun createView(ui: ViewBuilderContext): LinearLayout {
        val contentLayout = `$$Anko$Factories$CustomViews`.VERTICAL_LAYOUT_FACTORY(ContextHelpers.getContext(ui)).apply {
            // Reuses the base factory's viewId, the id VeltaRioViewHolder is built with.
            id = viewId
            clipChildren = false

            if (OnDemandApp.instance.isTablet) {
                // Unlike the base factory, DordaViaSizes.fixedSizes is not consulted; only iPad
                // navigation selects the extra-large size.
                if (OnDemandApp.instance.useIPadNavigation()) {
                    layoutParams = LinearLayout.LayoutParams(DordaViaSizes.widthXLarge, DordaViaSizes.heightXLarge)
                } else {
                    layoutParams = LinearLayout.LayoutParams(DordaViaSizes.widthMedium, DordaViaSizes.heightMedium)
                }
            } else {
                if (ContextHelpers.isOrientation(ui.context, Orientation.LANDSCAPE)) {
                    // Phone landscape pairs the small width with the extra-large height.
                    layoutParams = LinearLayout.LayoutParams(DordaViaSizes.widthSmall, DordaViaSizes.heightXLarge)
                }
                if (ContextHelpers.isOrientation(ui.context, Orientation.PORTRAIT)) {
                    layoutParams = LinearLayout.LayoutParams(DordaViaSizes.widthMedium, DordaViaSizes.heightMedium)
                }
            }
        }
        ContextHelpers.addView(ui, contentLayout)
        return contentLayout
    }
}
