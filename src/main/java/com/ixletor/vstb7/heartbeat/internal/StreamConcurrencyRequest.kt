/*
 * Heartbeat request body: a required device id plus an optional content id, catalog type and
 * primary content id, each mapped to a short JSON key.
 */
package com.ixletor.vstb7.heartbeat.internal

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StreamConcurrencyRequest(

    @Json(name="deviceId")
    val deviceId: String,

    @Json(name="itemId")
    val contentId: String? = null,

    @Json(name="cty")
    val catalogType: String? = null,

    @Json(name="prid")
    val primaryContentId: String? = null,
)
