/*
 * Holds a page slot's modules and optional cover, filled by Gson, and finds the earliest date
 * among its modules by taking each module's own earliest date.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots

import com.google.gson.annotations.SerializedName
import java.util.Date
import nz.co.obretor.ondemand.common.model.BaseAnalyticsModel
import nz.co.obretor.ondemand.play.model.Cover
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module

class Slot : BaseAnalyticsModel() {

    @SerializedName("modules")
    var modules: List<Module> = listOf()

    @SerializedName("cover")
    val cover: Cover? = null

    fun findEarliestDate(): Date? {
        var result: Date? = null

        modules.forEach {
            val foundDate = it.findEarliestDate()

            // Null dates are skipped and only a strictly earlier date replaces the result, so
            // module dates 10:00, null, 09:00 give 09:00.
            if (foundDate != null && (result == null || result?.after(foundDate) == true)) {
                result = foundDate
            }
        }

        return result
    }
}
