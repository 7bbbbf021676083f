package nz.co.obretor.ondemand.support.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import nz.co.obretor.ondemand.common.model.Badge

/**
 * A tile's or programme's badge ("LIVE", "NEXT", "Not available online"): its label, or nothing
 * when there is no badge or the badge is one of the suppressed ones.
 */
class BadgeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    var badge: Badge? = null
        private set

    fun setBadge(badge: Badge?, suppressedBadges: List<Badge>?) {
        val shown = badge?.takeIf { b -> !b.label.isNullOrEmpty() && suppressedBadges.orEmpty().none { it.name == b.name } }
        this.badge = shown
        text = shown?.label
        visibility = if (shown == null) GONE else VISIBLE
    }
}
