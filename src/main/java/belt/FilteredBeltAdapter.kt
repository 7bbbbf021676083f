/*
 * When filtering is on, narrows a belt's items to programmes that are neither on air at the
 * current app time nor expired. When it is off, the list passes through unchanged.
 */
package belt

import android.content.Context

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.embedded.Programme
import nz.co.obretor.ondemand.model.Belt
import nz.co.obretor.ondemand.support.widget.adapters.BeltAdapter

class FilteredBeltAdapter(ctx: Context, belt: Belt, filter: Boolean) : BeltAdapter(ctx, belt) {
    /**
     * EPG belts are always filtered, whatever flag is passed.
     */
    private val filterExpired = filter || belt.isEpg

    override fun filterItems(newItems: List<ContentLink>): List<ContentLink> = when {
        !filterExpired -> newItems
        else -> {
            val now = OnDemandApp.instance.getCurrentTime()
            // Keep only programmes that are neither playing now nor expired
            newItems.filter {
                val realized = it.realize()
                // Items that do not realize to a Programme are dropped.
                val programme = realized as? Programme ?: return@filter false
                !programme.isPlayingNow(now) && !programme.isExpired
            }
        }
    }
}
