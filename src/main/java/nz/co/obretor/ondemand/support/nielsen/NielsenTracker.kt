package nz.co.obretor.ondemand.support.nielsen

import nz.co.obretor.ondemand.common.model.AnalyticsBundle

/**
 * The app's Nielsen measurement: keeps the playing video's Nielsen analytics bundles (those whose
 * type starts with "nielsen") for the tracking calls that follow.
 */
class NielsenTracker private constructor() {
    var analyticsBundles: List<AnalyticsBundle> = emptyList()

    /** Where the tracked video plays, in whole seconds. */
    var playheadPosition = 0

    /** Takes the Nielsen bundles out of a video's analytics. */
    fun updateAnalytics(bundles: List<AnalyticsBundle>) {
        analyticsBundles = bundles.filter { it.type.startsWith("nielsen") }
    }

    companion object {
        private val instance = NielsenTracker()

        @JvmStatic
        fun getInstance(): NielsenTracker = instance
    }
}
