/*
 * Gson model of video ad settings. It picks an ad config id to match the current ad settings, and
 * it unpacks the ssaiParams query string into an Advertising object. In that object, cust_params
 * become customParams, slotname becomes adUnitPath, and every other key goes into targeting.
 */
package nz.co.obretor.ondemand.play.model

import android.net.Uri

import com.google.gson.annotations.SerializedName


import nz.co.obretor.ondemand.common.AppConfig
import nz.co.obretor.ondemand.common.model.Advertising

class VideoAdConfig {

    @SerializedName("adConfig")
    var adConfig: AdConfig? = null

    // Resolved from the ad config that matches the current ad settings
    var adConfigId: String? = null
        get() = if (AppConfig.adSettings.isStandardAdConfig()) {
            // The getter runs on every read, so a change in AppConfig.adSettings switches between
            // the standard and openMeasurementSupported ids without any reassignment.
            adConfig?.standard
        } else {
            adConfig?.openMeasurementSupported
        }

    @SerializedName("ssaiParams")
    var ssaiParams: String? = null

    @SerializedName("adServerUrl")
    var adServerUrl: String? = null

    fun getAdvertisingForSSAI(): Advertising? {
        // With no ssaiParams there is no Advertising to build, so null is returned.
        if (ssaiParams.isNullOrEmpty()) return null

        // The dummy scheme and path make Uri treat the whole string as a query. For example,
        // "slotname=/a/b&pos=1" gives adUnitPath "/a/b" and targeting {pos: "1"}.
        val params = Uri.parse("params:///path?${ssaiParams}")
        val adConfig = Advertising()
        val simpleMap = hashMapOf<String, String>()

        params.queryParameterNames.forEach { param ->
            if (param == "cust_params") {
                // cust_params is itself a query string. It is parsed again so its pairs become
                // separate entries. Missing values become "".
                val encodedParam = params.getQueryParameter(param) ?: ""
                val uri = Uri.parse("params:///path?${encodedParam}")

                val customParams = hashMapOf<String, String>()
                uri.queryParameterNames.forEach { customParam ->
                    customParams[customParam] = uri.getQueryParameter(customParam) ?: ""

                }

                adConfig.customParams = customParams
            } else if (param == "slotname" || param == "slotName") {
                // Either spelling of the key sets adUnitPath.
                adConfig.adUnitPath = params.getQueryParameter(param)
            } else {
                // Each key is stored once with the value getQueryParameter returns for it; a key
                // with no value is stored as "".
                simpleMap[param] = params.getQueryParameter(param) ?: ""
            }
        }

        // Targeting is always assigned, and it is an empty map when only cust_params or slotname
        // were present.
        adConfig.targeting = simpleMap

        return adConfig
    }
}
