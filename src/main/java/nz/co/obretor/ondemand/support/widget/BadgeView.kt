package nz.co.obretor.ondemand.support.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import nz.co.obretor.ondemand.common.model.Badge

/**
 * A tile's badge ("NEW", "LIVE", a rating...): its label, or nothing when there is no badge or
 * the badge is one the row suppresses.
 */
class BadgeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun setBadge(badge: Badge?, suppressedBadges: List<Badge>?) {
        val suppressed = badge != null && suppressedBadges?.any { it.name == badge.name } == true
        val label = badge?.label
        if (badge == null || suppressed || label.isNullOrEmpty()) {
            text = null
            visibility = View.GONE
        } else {
            text = label
            visibility = View.VISIBLE
        }
    }
}
