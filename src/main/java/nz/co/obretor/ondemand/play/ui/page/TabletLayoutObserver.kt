package nz.co.obretor.ondemand.play.ui.page

import androidx.recyclerview.widget.RecyclerView
import app.page.PageController

/**
 * Lays a tablet show page out again whenever its rows change.
 */
class TabletLayoutObserver(private val controller: PageController) : RecyclerView.AdapterDataObserver() {
    override fun onChanged() {
        controller.view?.requestLayout()
    }

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        controller.view?.requestLayout()
    }
}
