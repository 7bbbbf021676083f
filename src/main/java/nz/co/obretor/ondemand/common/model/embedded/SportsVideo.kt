/*
 * Gson-mapped sports video that adds competition, phase and classification fields to the base
 * video. Two instances are equal when their ids match, and hashCode uses the same id so the two
 * stay consistent in sets and maps.
 */
package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.play.model.utility.MediaDataService

class SportsVideo : BaseVideo() {
    @SerializedName("competitionHref")
    var competitionHref: String? = null

    @SerializedName("phase")
    var phase: String? = null

    @SerializedName("classification")
    var classification: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is SportsVideo) {
            return false
        }
        return if (id != other.id) {
            false
        } else true
    }

    /**
     * Looks the href up in the shared media service and returns null when the href is null,
     * nothing is found, or the found item is not a Competition.
     */
    fun getCompetition(): Competition? {
        competitionHref?.let {
            return MediaDataService.shared.getMediaItem(it) as? Competition
        } ?: return null
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
