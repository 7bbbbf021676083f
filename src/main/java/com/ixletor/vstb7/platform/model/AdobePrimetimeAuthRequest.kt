/*
 * Request body with a required device id and device info, plus optional user and profile ids that
 * default to null when omitted.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdobePrimetimeAuthRequest(
    @Json(name = "deviceId") val deviceId: String,
    @Json(name = "deviceInfo") val deviceInfo: String,
    @Json(name = "userId") val userId: String? = null,
    @Json(name = "profileId") val profileId: String? = null,
) {
}
