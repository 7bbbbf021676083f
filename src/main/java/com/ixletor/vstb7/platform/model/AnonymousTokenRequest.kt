/*
 * Request body that carries a device id under the deviceId key.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AnonymousTokenRequest(
    @Json(name = "deviceId")
    val deviceId: String
)
