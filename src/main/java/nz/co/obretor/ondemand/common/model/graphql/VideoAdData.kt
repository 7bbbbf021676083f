/*
 * Holds ad parameters for server-side (ssai) and client-side (csai) insertion.
 * getAdvertisingForSSAI turns the ssaiParams query string into an Advertising object.
 */
package nz.co.obretor.ondemand.common.model.graphql

import android.net.Uri
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import nz.co.obretor.ondemand.common.model.Advertising

class VideoAdData : Serializable {

    // ssai
    @SerializedName("ssaiParams")
    var ssaiParams: String? = null

    // csai
    @SerializedName("csaiAdServerUrl")
    var csaiAdServerUrl: String? = null

    /**
     * Returns null when ssaiParams is null or empty.
     */
    fun getAdvertisingForSSAI(): Advertising? {
        if (ssaiParams.isNullOrEmpty()) {
            return null
        }
        // Wraps the raw query string in a placeholder URI so that Android's Uri query parsing can
        // split and decode it.
        val uri = Uri.parse("params:///path?$ssaiParams")
        val advertising = Advertising()

        val customParams = HashMap<String, String>()

        // The key cust_params becomes the customParams map, and slotname or slotName sets
        // adUnitPath. Every other key goes into targeting, with missing values stored as empty
        // strings.
        uri.queryParameterNames.forEach {
            when (it) {
                "cust_params" -> {
                    // The decoded cust_params value is parsed as its own query string.
                    val custUri = Uri.parse("params:///path?${uri.getQueryParameter(it).orEmpty()}")
                    val custMap = HashMap<String, String>()
                    custUri.queryParameterNames.forEach { custKey ->
                        custMap[custKey] = custUri.getQueryParameter(custKey).orEmpty()
                    }
                    advertising.customParams = custMap
                }
                "slotname", "slotName" -> advertising.adUnitPath = uri.getQueryParameter(it)
                else -> customParams[it] = uri.getQueryParameter(it).orEmpty()
            }
        }

        // Targeting is assigned even when no other keys were present, leaving it as an empty map.
        advertising.targeting = customParams

        return advertising
    }
}
