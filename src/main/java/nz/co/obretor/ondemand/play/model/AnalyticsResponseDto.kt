/*
 * Holds an analytics response: shared base properties plus event bundles, from which screenName
 * picks the first with type "segment-screen", or null when none match.
 */
package nz.co.obretor.ondemand.play.model

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.model.BaseModel

class AnalyticsResponseDto : BaseModel {
    @SerializedName("baseProperties") var baseProperties: Map<String, String>? = null
    @SerializedName("events") var events: List<SegmentAnalyticsBundle>? = null

    /**
     * Get the segment-screen name from this response.
     */
    val screenName: String?
        get() = events?.find { it.type == "segment-screen" }?.name
}
