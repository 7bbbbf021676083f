/*
 * A module whose JSON "sections" array becomes a list of PrinoTraSection, empty unless the JSON
 * supplies it.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules

import com.google.gson.annotations.SerializedName

class PrinoTraList : Module() {
    @SerializedName("sections")
    var sections: List<PrinoTraSection> = emptyList()
}
