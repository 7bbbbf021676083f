/*
 * Describes one stream read by Gson: a type string, a URL and a nullable dai flag. It also has
 * string constants for live, timeshift and dai.
 */
package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName

import nz.co.obretor.ondemand.common.model.BaseModel

class PlaybackStreamingItem : BaseModel {
    companion object {
        const val PLAYBACK_LIVE = "live"
        const val PLAYBACK_DVR_TYPE = "timeshift"
        const val PLAYBACK_DAI_STREAM = "dai"
    }

    @SerializedName("type")
    var type: String? = null

    @SerializedName("url")
    var url: String? = null

    @SerializedName("dai")
    var isDai: Boolean? = null
}
