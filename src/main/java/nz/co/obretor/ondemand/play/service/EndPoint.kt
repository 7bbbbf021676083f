/*
 * Describes this device and app as a Gson-serialised push registration record. create combines the
 * caller's token and app details with the OS release, model and manufacturer read from
 * android.os.Build.
 */
package nz.co.obretor.ondemand.play.service

import android.os.Build

import com.google.gson.annotations.SerializedName

import nz.co.obretor.ondemand.common.model.BaseModel

class EndPoint : BaseModel {
    @SerializedName("token")
    var token: String? = null
    @SerializedName("version")
    var version: String? = null
    @SerializedName("manufacturer")
    var manufacturer: String? = null
    @SerializedName("model")
    var model: String? = null
    @SerializedName("appName")
    var appName: String? = null
    @SerializedName("appIdentifier")
    var appIdentifier: String? = null
    @SerializedName("appVersion")
    var appVersion: String? = null
    @SerializedName("endpointArn")
    var endpointArn: String? = null
    /**
     * type and pushType keep these defaults unless deserialisation or a caller overrides them.
     */
    @SerializedName("type")
    var type: String? = "android"
    @SerializedName("pushType")
    var pushType: String? = "GCM"

    companion object {
        fun create(token: String, appName: String, appIdentifier: String, appVersion: String): EndPoint {
            // with returns its last expression, this, so create yields the filled instance.
            return with(EndPoint()) {
                // Objects built by create always carry the literal "unused" here rather than null.
                endpointArn = "unused"
                this.token = token
                version = Build.VERSION.RELEASE
                model = Build.MODEL
                manufacturer = Build.MANUFACTURER
                this.appName = appName
                this.appIdentifier = appIdentifier
                this.appVersion = appVersion
                this
            }
        }

    }
}
