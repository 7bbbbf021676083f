/*
 * Merges analytics properties down a chain of models linked through parent, with separate v1 and
 * v2 bundle lists chosen by a flag. Properties are gathered from the root of the chain first, then
 * each nearer model's values are written over them, so the model the call starts from wins on
 * shared keys.
 */
package nz.co.obretor.ondemand.common.model


import nz.co.obretor.ondemand.play.model.SegmentAnalyticsBundle
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent

open class BaseAnalyticsModel : BaseModel, Serializable {

    /**
     * v1 analytics
     */
    @SerializedName("analytics")
    var analytics: List<AnalyticsBundle>? = null

    /**
     * v2 analytics
     */
    @SerializedName("tvnzAnalytics")
    var analyticsV2: List<AnalyticsBundle>? = null

    var parent: BaseAnalyticsModel? = null

    /**
     * Combines analytics properties from the current item, all component parent items, and the current event bundle
     */
    fun combineAnalyticsProperties(event: AnalyticsEvent, useV2: Boolean = false): MutableMap<String, String?> {
        // Recursion runs to the root before anything is added here. For example, a parent giving
        // {screen=home} and this model giving {screen=show} yields screen=show. A parent chain
        // that loops back on itself never ends.
        val mergedProperties = parent?.combineAnalyticsProperties(event, useV2) ?: HashMap()

        val bundles = if (useV2) analyticsV2 else analytics

        bundles?.let {
            // A missing bundle, or one without properties, adds nothing, so the parent's map
            // passes through unchanged.
            val segmentBundle = SegmentAnalyticsBundle.findEventBundle(event, bundles, useV2)
            segmentBundle?.properties?.let {
                mergedProperties.putAll(it)
            }
        }

        return mergedProperties
    }
}
