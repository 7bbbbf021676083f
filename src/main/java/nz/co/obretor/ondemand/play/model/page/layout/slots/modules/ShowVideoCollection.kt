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
    /** The default tab, else the first. */
    val defaultVideoListTab: ShowVideoListTab?
        get() = findDefaultTab() ?: lists?.firstOrNull()

    /** The place of the default tab among the tabs (0 when there is none). */
    fun defaultListIndex(): Int = lists?.indexOfFirst { it.href == defaultListHref }?.takeIf { it >= 0 } ?: 0

    /** The href of the tab of a season ("2" finds "Season 2"); null when no tab has it. */
    fun getSeasonHref(season: String?): String? =
        lists?.firstOrNull { season != null && it.label?.filter(Char::isDigit) == season }?.href

    /** The episode list of a tab, once loaded. */
    fun getShowVideoList(href: String): ShowVideoList? = findEmbeddedByHref(href)

    fun findEmbeddedByHref(href: String): ShowVideoList? {
        return MediaDataService.shared.getMediaItem(href) as? ShowVideoList
    }
}
