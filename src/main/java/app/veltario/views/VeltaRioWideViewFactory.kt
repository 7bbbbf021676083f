/*
 * Wide variant of the base factory. It keeps the same container type, id, child clipping and
 * attach step, but sizes the item with medium and extra-large dimensions instead of small and
 * large.
 */
package app.veltario.views

import android.widget.LinearLayout
import dordavia.DordaViaSizes
import nz.co.obretor.ondemand.OnDemandApp
import org.jetbrains.anko.`$$Anko$Factories$CustomViews`
import org.jetbrains.anko.Orientation
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Provides wide belt item views
 */
class VeltaRioWideViewFactory : VeltaRioViewFactory() {
    override fun createView(ui: AnkoContext<*>): LinearLayout {
        val contentLayout = `$$Anko$Factories$CustomViews`.VERTICAL_LAYOUT_FACTORY(AnkoInternals.getContext(ui)).apply {
            // Reuses the base factory's viewId, the id VeltaRioViewHolder is built with.
            id = viewId
            // Lets child views draw outside this layout's bounds.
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
                if (AnkoInternals.testConfiguration(ui.ctx, orientation = Orientation.LANDSCAPE)) {
                    // Phone landscape pairs widthSmall with heightXLarge, while every other branch
                    // pairs a width and height of the same size name.
                    layoutParams = LinearLayout.LayoutParams(DordaViaSizes.widthSmall, DordaViaSizes.heightXLarge)
                }
                if (AnkoInternals.testConfiguration(ui.ctx, orientation = Orientation.PORTRAIT)) {
                    // Phone portrait uses the medium size, the same as a tablet without iPad
                    // navigation.
                    layoutParams = LinearLayout.LayoutParams(DordaViaSizes.widthMedium, DordaViaSizes.heightMedium)
                }
            }
        }
        // The container is added to ui before it is returned.
        AnkoInternals.addView(ui, contentLayout)
        return contentLayout
    }
}
