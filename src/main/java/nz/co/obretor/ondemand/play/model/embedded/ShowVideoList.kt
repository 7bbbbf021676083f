/*
 * Holds a Gson-decoded list section with a label, content links, a nextPage reference for paging,
 * and embedded items keyed by string; href is read from the JSON key "page".
 */
package nz.co.obretor.ondemand.play.model.embedded

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.model.embedded.EmbeddedItem
import nz.co.obretor.ondemand.common.model.ContentLink

open class ShowVideoList : EmbeddedItem() {

    @SerializedName("page")
    var href: PageRef? = null

    @SerializedName("nextPage")
    var nextPage: String? = null

    @SerializedName("label")
    var label: String = ""

    @SerializedName("content")
    var content: List<ContentLink> = emptyList()

    @SerializedName("_embedded")
    var embedded: Map<String, EmbeddedItem> = emptyMap()
}
