package nz.co.obretor.ondemand.play.model.page.layout.slots.modules

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.play.model.embedded.ShowVideoList
import nz.co.obretor.ondemand.play.model.utility.MediaDataService

class ShowVideoCollection : Module() {
    @SerializedName("label")
    val label: String? = null

    @SerializedName("lists")
    val lists: List<ShowVideoListTab>? = null

    @SerializedName("defaultListHref")
    val defaultListHref: String? = null

    /**
     * First tab whose href equals defaultListHref; null when lists is null or empty, or nothing
     * matches.
     */
    fun findDefaultTab(): ShowVideoListTab? {
        var tab: ShowVideoListTab? = null

        lists?.let {
            if (lists.isNotEmpty()) {
                for (entry in lists) {
                    if (entry.href == defaultListHref) {
                        tab = entry
                        break
                    }
                }
            }
        }
        return tab
    }

    /**
     * Null when the href was never registered or is not an ShowVideoList.
     */
    fun findEmbeddedByHref(href: String): ShowVideoList? {
        return MediaDataService.shared.getMediaItem(href) as? ShowVideoList
    }
}
