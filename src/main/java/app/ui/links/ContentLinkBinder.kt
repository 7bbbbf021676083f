package app.ui.links

import android.content.Context
import android.view.View
import android.widget.TextView
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.model.ContentLink

/**
 * Makes a row's title open the row's "more" link (its category page), with the icon beside the
 * title shown; without a link the title is plain and the icon hidden.
 */
object ContentLinkBinder {
    fun bind(link: ContentLink?, title: TextView?, icon: View?, context: Context) {
        if (link == null || link.link.isNullOrEmpty()) {
            icon?.visibility = View.GONE
            title?.setOnClickListener(null)
            title?.isClickable = false
            icon?.setOnClickListener(null)
            return
        }
        icon?.visibility = View.VISIBLE
        title?.contentDescription = link.label ?: title?.text
        val open = View.OnClickListener {
            OnDemandApp.postEvent(NavigateEvent.createWithPath(NavigateEvent.Screen.CATEGORY, link.link))
        }
        title?.setOnClickListener(open)
        icon?.setOnClickListener(open)
    }
}
