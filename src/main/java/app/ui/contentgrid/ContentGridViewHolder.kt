/*
 * Forwards a click at a position to the listener's handleLink with the holder's contentLink, or
 * does nothing when no listener is given. Every holder uses the single view id generated in
 * ViewOptions.
 */
package app.ui.contentgrid

import android.view.View
import app.ui.belt.ContentViewHolder
import nz.co.obretor.ondemand.play.ui.views.adapters.contentgrid.ContentGridItemAdapter2

class ContentGridViewHolder(
    itemView: View,
    private val listener: ContentGridItemAdapter2? = null, isTvAdapter: Boolean = false
) : ContentViewHolder(itemView, ViewOptions.generatedViewId, isTvAdapter) {
    override fun onItemClick(position: Int) {
        listener?.handleLink(contentLink, position)
    }
}
