/*
 * Holds a playback response's streaming entries and encryption, and derives two flags from one
 * chosen entry. The chosen entry is the "dash" entry if present, otherwise the first non-null
 * entry in the map's iteration order.
 */
package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName
import java.util.Locale
import nz.co.obretor.ondemand.common.model.BaseModel

class VideoPlayback : BaseModel {

    @SerializedName("streaming")
    var streaming: Map<String, PlaybackStreamingItem>? = null

    @SerializedName("encryption")
    var encryption: PlaybackEncryption? = null

    val isDaiStream: Boolean
        get() {
            var item = this.streaming?.get(STREAMING_DASH)
            if (item == null) {
                // Falls back to the first streaming entry when there is no dash entry;
                // firstNotNullOfOrNull gives null on an empty map.
                item = this.streaming?.firstNotNullOfOrNull { it.value }
            }
            // True when the chosen entry's type is "dai" in any case, or its isDai flag is true; a
            // null or empty map gives false.
            val type: String? = item?.type?.lowercase(Locale.ROOT)
            return type == "dai" || item?.isDai == true
        }

    val isDvrEnabled: Boolean
        get() {
            var item = this.streaming?.get(STREAMING_DASH)
            if (item == null) {
                item = this.streaming?.firstNotNullOfOrNull { it.value }
            }
            val type: String? = item?.type?.lowercase(Locale.ROOT)
            // Only a non-null type not starting with "live" gives true, so "vod" gives true,
            // "Live" gives false, and a missing entry or null type gives false.
            return type?.startsWith("live") == false
        }

    companion object {
        const val STREAMING_DASH = "dash"
    }
}
