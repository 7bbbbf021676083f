package nz.co.obretor.ondemand.common.analytics

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.play.model.SegmentAnalyticsBundle

/**
 * The app's analytics calls that carry values of the moment on top of a bundle from the content
 * service, sent through [Segment].
 */
class Analytics {

    /**
     * Sends a v1 search bundle with the number of tiles shown and the query added.
     */
    fun trackSearch(bundle: AnalyticsBundle, displaySize: Int, query: String) = sendSearch(bundle, displaySize, query, false)

    /**
     * Sends a v2 search bundle with the number of tiles shown and the query added.
     */
    fun trackSearchV2(bundle: AnalyticsBundle, displaySize: Int, query: String) = sendSearch(bundle, displaySize, query, true)

    private fun sendSearch(bundle: AnalyticsBundle, displaySize: Int, query: String, useV2: Boolean) {
        val segmentBundle = bundle as? SegmentAnalyticsBundle ?: return
        val copy = SegmentAnalyticsBundle().apply {
            type = segmentBundle.type
            name = segmentBundle.name
            event = segmentBundle.event
            properties = HashMap(segmentBundle.properties.orEmpty()).apply {
                put(if (useV2) "search_term" else "searchTerm", query)
                put(if (useV2) "results_count" else "resultsCount", displaySize.toString())
            }
        }
        Segment.instance.track(OnDemandApp.instance, copy, useV2)
    }
}
