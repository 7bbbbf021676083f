/*
 * JSON model for an analytics response that has a newer and an older form of its property maps and
 * event lists. getScreenName reads the screen name from the event lists, newer list first.
 */
package nz.co.obretor.ondemand.common.model


import nz.co.obretor.ondemand.play.model.SegmentAnalyticsBundle
import com.google.gson.annotations.SerializedName

class AnalyticsResponseDto : BaseModel {
    @SerializedName("commonProperties")
    var basePropertiesV2: Map<String, String>? = null

    @SerializedName("baseProperties")
    var baseProperties: Map<String, String>? = null

    @SerializedName("tvnzEvents")
    var eventsV2: List<SegmentAnalyticsBundle>? = null

    @SerializedName("events")
    var events: List<SegmentAnalyticsBundle>? = null

    fun getScreenName(): String? {
        val eventsV2 = this.eventsV2
        if (eventsV2 != null) {
            // The first "segment-screen" event in the newer "tvnzEvents" list wins, even if the
            // older list also has one.
            val screenEvent = eventsV2.firstOrNull { it.type == "segment-screen" }
            if (screenEvent != null) {
                return screenEvent.name
            }
        }

        // Falls back to the older "events" list; the result is null if neither list has a screen
        // event.
        return events?.firstOrNull { it.type == "segment-screen" }?.name
    }
}
