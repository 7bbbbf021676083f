package views

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Gives a view an outline with rounded corners (4 dp), which clips it when the view clips to its
 * outline.
 */
class RoundedOutlineProvider(view: View) : ViewOutlineProvider() {
    private val radius = 4 * view.resources.displayMetrics.density

    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
}
