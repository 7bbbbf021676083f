package app.veltario.views

import android.view.View
import android.widget.LinearLayout
import dordavia.DordaViaSizes
import nz.co.obretor.ondemand.OnDemandApp
import org.jetbrains.anko.`$$Anko$Factories$CustomViews`
import org.jetbrains.anko.Orientation
import viewdsl.ViewBuilderContext
import viewhelpers.ContextHelpers

open class VeltaRioViewFactory {
    open fun createView(ui: ViewBuilderContext) : LinearLayout {
        val contentLayout = `$$Anko$Factories$CustomViews`.VERTICAL_LAYOUT_FACTORY(ContextHelpers.getContext(ui)).apply {
            id = viewId
            clipChildren = false

            if (OnDemandApp.instance.isTablet) {
                // Fixed sizes or iPad navigation force the small size; other tablets get the large
                // one.
                if (DordaViaSizes.fixedSizes || OnDemandApp.instance.useIPadNavigation()) {
                    layoutParams = LinearLayout.LayoutParams(DordaViaSizes.widthSmall, DordaViaSizes.heightSmall)
                } else {
                    layoutParams = LinearLayout.LayoutParams(DordaViaSizes.widthLarge, DordaViaSizes.heightLarge)
                }
            } else {
                // If neither orientation matches, layoutParams are left unset.
                if (ContextHelpers.isOrientation(ui.context, Orientation.LANDSCAPE)) {
                    layoutParams = LinearLayout.LayoutParams(DordaViaSizes.widthSmall, DordaViaSizes.heightSmall)
                }
                if (ContextHelpers.isOrientation(ui.context, Orientation.PORTRAIT)) {
                    layoutParams = LinearLayout.LayoutParams(DordaViaSizes.widthLarge, DordaViaSizes.heightLarge)
                }
            }
        }
        ContextHelpers.addView(ui, contentLayout)
        return contentLayout
    }

    companion object {
        /**
         * Generated once per process and shared by every subclass and by VeltaRioViewHolder, so
         * all belt item layouts carry this same id.
         */
        val viewId = View.generateViewId()
    }
}
