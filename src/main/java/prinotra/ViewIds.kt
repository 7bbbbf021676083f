/*
 * Both ids are generated once, so every row uses the same ids.
 */
package prinotra

import android.view.View

class ViewIds {

    companion object {
        val titleId = View.generateViewId()
        val beltId = View.generateViewId()
    }
}
