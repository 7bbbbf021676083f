/*
 * Binds a rich text module's HTML into one list row's TextView, parsed in compact mode, with taps
 * on links handled by LinkMovementMethod.
 */
package app.richtext

import android.content.Context
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import app.presenter.AnalyticsTracker
import com.github.chuross.recyclerviewadapters.ViewItem
import nz.co.obretor.ondemand.phone.android.R
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.RichTextModule

/**
 * A row of formatted text (a section's notice, a hub's copy); links in it open.
 */
class RichTextAdapter(context: Context, private val module: RichTextModule, private val tracker: AnalyticsTracker) :
    ViewItem(context, R.layout.view_rich_text) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // A row layout without the rich_text view is left as inflated rather than failing.
        val textView = holder.itemView.findViewById<TextView>(R.id.rich_text) ?: return
        // A null plainText binds as empty text; compact mode separates block elements with single
        // line breaks.
        textView.text = HtmlCompat.fromHtml(module.plainText ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT)
        // Without this movement method the link spans still show, but tapping them does nothing.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
