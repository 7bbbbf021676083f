/*
 * Builds the ad server query string from an Advertising config. Custom params, page endpoint
 * overrides, the device ad id, a fresh token, the app version and a TV flag are merged into one
 * map. encodeParams turns that map into percent-encoded key=value pairs, and the whole string is
 * encoded a second time as the cust_params value. Backend targeting (or else a ppid), the encoded
 * ad unit path and the ad id fields are then appended as plain query pairs.
 */
package app.ads

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import text.StringUtils
import nz.co.obretor.ondemand.common.AppGlobals
import nz.co.obretor.ondemand.common.model.Advertising
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.UUID

object AdRequestBuilder {

    /**
     * The skipped keys never reach the output. The %26 separator goes before each pair except the
     * first, unless leadingSpace is set; for example, one entry a to "x y" gives a%3Dx+y, or
     * %26a%3Dx+y with leadingSpace. Keys are not encoded, and pair order follows HashMap
     * iteration.
     */
    @JvmStatic
    fun encodeParams(params: HashMap<String, String>, leadingSpace: Boolean): StringBuilder {
        val stringBuilder = StringBuilder()

        for ((key, value) in params) {
            if (key == "sz") continue
            if (key == "slotName") continue
            if (key == "endpoint-detail") continue

            if (leadingSpace || stringBuilder.isNotEmpty()) {
                stringBuilder.append("%26")
            }

            try {
                stringBuilder.append(key).append("%3D").append(URLEncoder.encode(value, "UTF-8"))
            } catch (e: UnsupportedEncodingException) {
            }

        }

        return stringBuilder
    }

    /**
     * Returns null when there is no Advertising config; otherwise each appended pair starts with
     * &.
     */
    @JvmStatic
    fun buildAdQuery(advertising: Advertising?, endpointDetail: String?, endpointGroup: String?): String? {
        if (advertising == null) return null

        val builder = StringBuilder()
        val params = HashMap<String, String>()
        if (advertising.customParams != null) {
            params.putAll(advertising.customParams!!)
        }

        // Override the endpoint_detail with what our current page is
        endpointDetail?.also {
            // Both endpoint keys are only overwritten when already present and are never added;
            // the hyphenated detail key is dropped instead.
            params.remove("endpoint-detail")
            if (params.containsKey("endpoint_detail")) {
                params["endpoint_detail"] = it
            }
        }

        // Override the endpoint-group with what our current page endpoint is
        endpointGroup?.also {
            if (params.containsKey("endpoint-group")) {
                params["endpoint-group"] = it
            }
        }

        var adid: AdvertisingIdClient.Info? = null

        try {
            // If fetching the ad info throws, adid stays null and every ad-id parameter below is
            // left out.
            adid = AppGlobals.application.advertisingInfo
        } catch (e: Exception) {
        }

        if (adid != null) {
            params["b64deviceId"] = adid.id ?: ""

            params["deviceDNT"] = if (adid.isLimitAdTrackingEnabled) "1" else "0"
        }

        // A new random UUID on each call, so no two queries are the same.
        params["on_stream_loading_token"] = UUID.randomUUID().toString()

        // Set the endpoint_version custom param
        var versionName = AppGlobals.application.versionName
        // Replace dots with dashes
        versionName = StringUtils.replaceChar(versionName, '.', '-')
        params["endpoint_version"] = versionName

        if (AppGlobals.isTv) {
            params["interactive_ads"] = "video,carousel"
        }

        // match params so far on cust_params
        val custParams = "ai%3Dss%26" + encodeParams(params, false)
        try {
            // Encoding again turns each % into %25, so ai%3Dss%26a%3Dx becomes
            // ai%253Dss%2526a%253Dx.
            builder.append("&cust_params=").append(URLEncoder.encode(custParams, "UTF-8"))
        } catch (e: UnsupportedEncodingException) {
        }

        // Add any targeting set by the backend
        val targeting = advertising.targeting
        // Targeting pairs are appended unencoded and replace the ppid entirely; the ppid falls
        // back to the profile consumerId when there is no current consumer profile or it has no
        // ppid.
        if (targeting != null) {
            for (key in targeting.keys) {
                builder.append("&").append(key).append("=").append(targeting[key])
            }
        } else {
            // PPID is only sent for consumers that are not anonymous
            if (!AppGlobals.application.userContext.getProfile().anonymous) {
                val profile = AppGlobals.application.userContext.getCurrentConsumerProfile()
                val member =  profile?.ppid ?: AppGlobals.application.userContext.getProfile().consumerId
                builder.append("&ppid=").append(member)
            }
        }

        // Add ad slotname
        if (advertising.adUnitPath != null) {
            try {
                var adUnitPath = URLEncoder.encode(advertising.adUnitPath, "utf-8")

                // Encode dashes, underscores and spaces as well
                adUnitPath = StringUtils.replaceText(StringUtils.replaceText(StringUtils.replaceText(adUnitPath, "-", "%2D"), "_", "%5F"), " ", "%20")
                // URLEncoder leaves - and _ unchanged, so they are replaced by hand; for example,
                // a/b-c_d ends up as a%2Fb%2Dc%5Fd.
                builder.append("&slotname=").append(adUnitPath)
            } catch (ignored: Exception) {
            }

        }

        // Add advertising id
        if (adid != null) {
            var cleanId = ""
            if (adid.id != null) {
                cleanId = adid.id!!

                try {
                    cleanId = URLEncoder.encode(cleanId, "utf-8")
                    // Encode dashes, underscores and spaces as well
                    cleanId = StringUtils.replaceText(StringUtils.replaceText(StringUtils.replaceText(cleanId, "-", "%2D"), "_", "%5F"), " ", "%20")
                } catch (ignored: Exception) {
                }

                builder.append("&rdid=").append(cleanId)
            }

            // is_lat and idtype are sent whenever ad info exists, even when rdid is skipped for a
            // null id.
            builder.append("&is_lat=").append(if (adid.isLimitAdTrackingEnabled) 1 else 0)
            builder.append("&idtype=adid")
        }

        return builder.toString()
    }
}
