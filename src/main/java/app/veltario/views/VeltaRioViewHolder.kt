package app.veltario.views

import android.view.View
import app.ui.belt.ContentViewHolder
import nz.co.obretor.ondemand.play.ui.views.adapters.veltario.VeltaRioPresenter

/**
 * Common view holder for Content belt items that share the same ID
 */
class VeltaRioViewHolder(
        itemView: View,
        val presenter: VeltaRioPresenter,
        val compact: Boolean = false
) : ContentViewHolder(itemView, VeltaRioViewFactory.viewId) {

    /**
     * Passes the holder's current contentLink and the clicked position; what happens next is up to
     * the presenter.
     */
    override fun onItemClick(position: Int) {
        presenter.onItemClick(contentLink, position)
    }
}
