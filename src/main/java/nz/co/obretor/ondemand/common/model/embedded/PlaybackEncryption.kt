/*
 * Carries DRM settings read by Gson: a string map of license servers, which LICENSE_WIDEVINE can
 * key into, a DRM token and an enabled flag.
 */
package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.annotations.SerializedName

import nz.co.obretor.ondemand.common.model.BaseModel

class PlaybackEncryption : BaseModel {
    @SerializedName("licenseServers")
    var licenseServers: Map<String, String>? = null

    @SerializedName("drmToken")
    var drmToken: String? = null

    /**
     * Stays true when the JSON omits the key.
     */
    @SerializedName("drmEnabled")
    var drmEnabled: Boolean = true

    companion object {
        const val LICENSE_WIDEVINE = "widevine"
    }
}
