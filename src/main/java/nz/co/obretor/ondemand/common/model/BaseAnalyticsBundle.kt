package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent

open class BaseAnalyticsBundle : AnalyticsBundle, Serializable {

    @SerializedName("type")
    override var type: String = ""

    companion object {

        /**
         * Finds a bundle of property defaults for an event
         * @param event The event that is requesting the default properties
         * @param bundles The list of bundles to search though
         * @return The AnalyticsEventBundle that matched. Null if none found.
         */
        fun findBundleByEvent(event: AnalyticsEvent, bundles: List<AnalyticsBundle>?, useV2: Boolean = false): AnalyticsBundle? {
            // V2 lookups match on analyticsName and v1 lookups match on action, so one event can
            // resolve to different bundles in each list.
            val analyticsName = if (useV2) event.analyticsName else event.action

            bundles?.forEach {
                // Only AnalyticsEventBundle entries carry an event name, so other bundle kinds in
                // the list are skipped.
                if (it is AnalyticsEventBundle) {
                    if (analyticsName.contentEquals(it.event)) {
                        // The first match wins, and later bundles for the same event are ignored.
                        return it
                    }
                }
            }
            return null
        }

        /**
         * Finds a bundle of type
         * @param bundleType The bundle type to find
         * @param bundles The list of bundles to search though
         * @return The AnalyticsBundle that matched. Null if none found.
         */
        fun findBundleByType(bundleType: String, bundles: List<AnalyticsBundle>?): AnalyticsBundle? {
            bundles?.forEach {
                // The match is exact and case-sensitive, and the first hit is returned. A null or
                // empty list gives null.
                if (bundleType.contentEquals(it.type)) {
                    return it
                }
            }
            return null
        }
    }
}
