/*
 * Remembers how far each belt was scrolled horizontally, storing the first visible item position
 * in app preferences keyed by the belt module's title once scrolling stops.
 */
package app.home

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.support.widget.adapters.BeltAdapter
import text.StringUtils

internal class BeltScrollPositionListener : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            (recyclerView.adapter as? BeltAdapter)?.let {
                // Null when the layout manager is not a LinearLayoutManager, in which case nothing
                // is stored.
                val firstVisiblePosition =
                    (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
                if (firstVisiblePosition != null) {
                    val moduleId = it.belt.module?.title
                    // Belts with a null or blank title are skipped, since the title is the
                    // preference key.
                    if (moduleId != null) {
                        val preference = OnDemandApp.instance.preferences
                        if (StringUtils.isBlank(moduleId).not()) {
                            // Position 0, or -1 (NO_POSITION) from an empty list, removes the
                            // entry instead of storing it, so only scrolled belts keep a value.
                            if (firstVisiblePosition > 0) {
                                preference.beltPositions[moduleId] = firstVisiblePosition
                            } else {
                                preference.beltPositions.remove(moduleId)
                            }
                        }
                    }
                }
            }
        }
    }
}
