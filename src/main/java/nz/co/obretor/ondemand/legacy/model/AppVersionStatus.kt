/*
 * Server reply saying whether this app version is disabled, with a message and a store link to
 * show.
 */
package nz.co.obretor.ondemand.legacy.model

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.model.BaseModel
import java.util.Locale

class AppVersionStatus : BaseModel {

    @SerializedName("disabled")
    private var disabled: Boolean = false

    @SerializedName("message")
    private var message: String? = null

    @SerializedName("storeUrl")
    private var storeUrl: String? = null


    fun isDisabled(): Boolean {
        return disabled
    }

    fun getMessage(): String? {
        return message
    }

    fun getStoreUrlOrDefault(packageName: String): String {
        return storeUrl?.takeIf { it.isNotEmpty() } ?: String.format(Locale.ENGLISH, "market://details?id=%s", packageName)
    }
}
