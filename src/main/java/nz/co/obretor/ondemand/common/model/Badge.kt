/*
 * JSON model of a badge with an optional label and name, plus the known label and name values.
 * displayLabel gives the label in upper case.
 */
package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName

data class Badge(
    @SerializedName("label")
    var label: String? = null,
    @SerializedName("name")
    var name: String? = null
) : BaseModel {
    /**
     * LIVE, NEXT and NOW appear both as label and as name constants; the other constants are names
     * only.
     */
    companion object {
        const val BADGE_LABEL_LIVE = "LIVE"
        const val BADGE_LABEL_NEXT = "NEXT"
        const val BADGE_LABEL_NOW = "NOW"
        const val BADGE_NAME_NEW_EPISODE = "NEW_EPISODE"
        const val BADGE_NAME_EXPIRING_EPISODE = "EXPIRING_EPISODE"
        const val BADGE_NAME_NEW_SEASON = "NEW_SEASON"
        const val BADGE_NAME_COMING_SOON = "COMING_SOON"
        const val BADGE_NAME_NEW = "NEW"
        const val BADGE_NAME_BRIEFING = "BRIEFING"
        const val BADGE_NAME_LIVE = "LIVE"
        const val BADGE_NAME_COMING_UP = "LIVE_COMING_UP"
        const val BADGE_NAME_UPCOMING = "UPCOMING"
        const val BADGE_NAME_NEXT = "NEXT"
        const val BADGE_NAME_NOW = "NOW"
    }

    /**
     * Null when label is null; otherwise the label in upper case, so "live" gives "LIVE".
     */
    val displayLabel: String?
        get() = label?.uppercase()
}
