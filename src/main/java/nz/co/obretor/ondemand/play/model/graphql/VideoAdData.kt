/*
 * Holds a video's ad parameters and turns the server-side ad insertion string into an Advertising
 * object. The string is parsed as a URL query. The slot name key becomes the ad unit path, the
 * nested cust_params query becomes custom parameters, and every other key becomes targeting.
 */
package nz.co.obretor.ondemand.play.model.graphql

import android.net.Uri

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.io.UnsupportedEncodingException

import nz.co.obretor.ondemand.common.model.Advertising

class VideoAdData : Serializable {
    @SerializedName("ssaiParams")
    var ssaiParams: String? = null

    @SerializedName("csaiAdServerUrl")
    var csaiAdServerUrl: String? = null

    /**
     * getAdvertisingForSSAI creates an instance of Advertising using the
     * parameters provided from the ssaiParams field.
     */
    @Throws(UnsupportedEncodingException::class)
    fun getAdvertisingForSSAI(): Advertising? {

        if (ssaiParams.isNullOrEmpty()) {
            return null
        }

        // A placeholder scheme and path let Uri parse the raw string as a query. getQueryParameter
        // decodes each value and returns the first one when a key repeats.
        val uri = Uri.parse("params:///path?${this.ssaiParams}")

        val ad = Advertising()
        val targetingParams: MutableMap<String, String> = HashMap()
        uri.queryParameterNames.forEach { paramName ->
            when (paramName) {
                "cust_params" -> {
                    // getQueryParameter has already decoded this value, which is itself a query
                    // string.
                    val decodedParams = uri.getQueryParameter(paramName).orEmpty()

                    // For example, cust_params=k%3Dv%26x%3Dy decodes to k=v&x=y, which gives
                    // customParams {k=v, x=y}.
                    val custParamsUri = Uri.parse("params:///path?$decodedParams")
                    val paramsMap: MutableMap<String, String> = HashMap()
                    custParamsUri.queryParameterNames.forEach { param->
                        paramsMap[param] = custParamsUri.getQueryParameter(param) ?: ""
                    }
                    ad.customParams = paramsMap
                }
                "slotname", "slotName" -> {
                    // Either spelling sets the path, and if both appear, the one read last wins.
                    ad.adUnitPath = uri.getQueryParameter(paramName)
                }
                else -> {
                    targetingParams[paramName] = uri.getQueryParameter(paramName) ?: ""
                }
            }
        }

        ad.targeting = targetingParams

        return ad
    }
}
