/*
 * Client registration data with a secret, an expiry in seconds and a device id, read from secret,
 * expiry and deviceId; @Keep keeps the class from being removed by code shrinking.
 */
package com.ixletor.vstb7.platform.model

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class ClientRegistrationToken (
    @Json(name = "secret")
    val jwaSecret: String,
    @Json(name = "expiry")
    val expireInSeconds: Long,
    @Json(name = "deviceId")
    val deviceID: String
) {
    /**
     * Renders all three values, secret included, as "[ secret: …, expiry: …, deviceId: … ]".
     */
    override fun toString(): String {
        return buildString {
            append("[ ")
                .append("secret: $jwaSecret, ")
                .append("expiry: $expireInSeconds, ")
                .append("deviceId: $deviceID")
                .append(" ]")
        }
    }
}
