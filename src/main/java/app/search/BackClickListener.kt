/*
 * Closes the given search activity whenever the view is clicked.
 */
package app.search

import android.view.View
import nz.co.obretor.ondemand.ui.search.SearchActivity

class BackClickListener(val activity: SearchActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }

}
