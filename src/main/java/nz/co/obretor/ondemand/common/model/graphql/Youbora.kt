/*
 * Gson-mapped data class holding a title, account code and content id, each optional and null by
 * default.
 */
package nz.co.obretor.ondemand.common.model.graphql

import com.google.gson.annotations.SerializedName

data class Youbora(

        @SerializedName("title")
        var title: String? = null,

        @SerializedName("accountCode")
        var accountCode: String? = null,

        @SerializedName("contentId")
        var contentId: String? = null
)
