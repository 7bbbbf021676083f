package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName

/**
 * One entry of the app menu: its label and the app path it opens (link), or, as MenuList, a
 * group of entries.
 */
open class MenuLink : BaseModel {
    @SerializedName("type")
    var type: String? = null

    @SerializedName("label")
    var label: String? = null

    @SerializedName("link")
    var link: String? = null

    @SerializedName("href")
    var href: String? = null
}
