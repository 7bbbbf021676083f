package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName

/**
 * Registers this device's push token with the consumer service.
 */
class EndPoint(
    @SerializedName("token")
    var token: String,
    @SerializedName("pushToken")
    var pushToken: String?,
    @SerializedName("appIdentifier")
    var appIdentifier: String,
    @SerializedName("appVersion")
    var appVersion: String,
    @SerializedName("pushEnabled")
    var pushEnabled: Boolean
) : BaseModel
