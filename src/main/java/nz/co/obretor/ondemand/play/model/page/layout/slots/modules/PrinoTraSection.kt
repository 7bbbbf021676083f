package nz.co.obretor.ondemand.play.model.page.layout.slots.modules

import com.google.gson.annotations.SerializedName

/**
 * One named section of a PrinoTraList: a titled row of content links (its items).
 */
class PrinoTraSection : Module() {
    @SerializedName("name")
    var name: String? = null
}
