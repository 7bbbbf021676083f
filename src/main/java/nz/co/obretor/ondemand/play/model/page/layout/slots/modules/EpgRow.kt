package nz.co.obretor.ondemand.play.model.page.layout.slots.modules

import com.google.gson.annotations.SerializedName

/**
 * A row of the TV guide (module type "epgRow"); its channels come as the module's items, or its
 * programmes from the channel schedule at [channelScheduleHref].
 */
class EpgRow : Module() {
    @SerializedName("channelScheduleHref")
    var channelScheduleHref: String? = null
}
