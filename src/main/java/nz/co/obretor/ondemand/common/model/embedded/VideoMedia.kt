package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName
import java.util.Date
import java.util.Locale
import nz.co.obretor.ondemand.common.AppGlobals
import nz.co.obretor.ondemand.common.model.BaseModel

open class VideoMedia : BaseModel {

    /**
     * The unique id of the media.
     */
    @SerializedName(value = "id")
    var id: String = ""

    /**
     * For live videos, marks the end of the coverage period.
     */
    @SerializedName(value = "endTime")
    var coverageEndTime: Date? = null

    /**
     * For live videos, this is the date the live video starts airing.
     */
    @SerializedName(value = "startTime")
    var coverageStartTime: Date? = null

    /**
     * The name of the source of the video.
     */
    @SerializedName(value = "source")
    var source: String? = null

    @SerializedName("duration")
    var duration: String? = null

    /**
     * Whether the source of the asset is brightcove.
     */
    fun isBrightcove(): Boolean {
        // Locale.ROOT keeps the case-insensitive match independent of the device locale; a null
        // source gives false.
        return source != null && source!!.lowercase(Locale.ROOT) == "brightcove"
    }

    /**
     * Live once the app's current time is strictly after the start time; a null start time always
     * gives false. coverageEndTime is not checked here.
     */
    val isLive: Boolean
        get() = coverageStartTime != null && AppGlobals.application.application.getCurrentTime().after(coverageStartTime)
}
