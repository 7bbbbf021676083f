/*
 * Generates one view ID on first use, shared by every ShowVideoViewHolder.
 */
package app.showvideo

import android.view.View

class ViewIds {
    companion object {
        val itemViewId = View.generateViewId()
    }
}
