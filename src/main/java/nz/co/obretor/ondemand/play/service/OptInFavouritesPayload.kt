/*
 * Builds a Gson payload for the onboarding favourites choice. The event is fixed to "onboarding",
 * while create sets the shows to add and the opt-in-later flag.
 */
package nz.co.obretor.ondemand.play.service

import com.google.gson.annotations.SerializedName

import nz.co.obretor.ondemand.common.model.BaseModel

class OptInFavouritesPayload : BaseModel {
    /**
     * Private and constant, but Gson serialises fields directly, so it is still written.
     */
    @SerializedName("event")
    private val event = "onboarding"
    @SerializedName("addShows")
    var addShows: List<String> = emptyList()
    @SerializedName("optInLater")
    var optInLater: Boolean = true

    companion object {
        fun create(addShows: List<String>, optInLater: Boolean): OptInFavouritesPayload {
            return OptInFavouritesPayload().apply {
                this.addShows = addShows
                this.optInLater = optInLater
            }
        }
    }
}
