/*
 * Forwards each item click, with its position and the bound content link, to the presenter's link
 * handling.
 */
package app.showvideo

import android.view.View
import app.ui.belt.ContentViewHolder

class ShowVideoViewHolder(itemView: View, val presenter: ShowVideoPresenter) :
    ContentViewHolder(itemView, ViewIds.itemViewId) {

    override fun onItemClick(position: Int) {
        presenter.handleLink(contentLink, position)
    }
}
