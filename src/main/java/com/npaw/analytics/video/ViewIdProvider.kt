package com.npaw.analytics.video

import java.util.concurrent.ConcurrentSkipListSet

class ViewIdProvider {

    private val usedIds = ConcurrentSkipListSet<Long>()

    // Uses the current time as id, moving forward past ids already handed out
    @Synchronized
    fun nextViewId(): Long {
        // Ids issued ahead of the clock survive cleanup until the clock passes them.
        cleanUpOldIds()
        var viewId = System.currentTimeMillis()
        // Calls within the same millisecond get consecutive ids, for example 1000 and then 1001.
        while (usedIds.contains(viewId)) viewId++
        usedIds.add(viewId)
        return viewId
    }

    // Ids are sorted, so removal stops at the first one not in the past
    private fun cleanUpOldIds() {
        val cleaningPoint = System.currentTimeMillis()
        val iterator = usedIds.iterator()
        while (iterator.hasNext()) {
            val id = iterator.next()
            if (id < cleaningPoint) {
                iterator.remove()
            } else {
                break
            }
        }
    }

}
