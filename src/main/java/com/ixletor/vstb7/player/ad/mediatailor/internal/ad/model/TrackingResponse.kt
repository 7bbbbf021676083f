/*
 * Moshi-parsed tracking reply; each field (start time, token, avails array) is optional and
 * defaults to null.
 */
package com.ixletor.vstb7.player.ad.mediatailor.internal.ad.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class TrackingResponse(
    val dashAvailabilityStartTime: String? = null,
    val nextToken: String? = null,
    val avails: Array<Avail>? = null
)
