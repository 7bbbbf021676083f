/*
 * Wraps one optional token, stored under the JSON key "aws.nextToken" and null by default.
 */
package com.ixletor.vstb7.player.ad.mediatailor.internal.ad.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class TrackingRequest(

    @Json(name = "aws.nextToken")
    val nextToken: String? = null
)
