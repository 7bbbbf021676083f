package com.ixletor.vstb7.player.ad.mediatailor.internal.ad.model

import com.squareup.moshi.JsonClass

/**
 * One ad of an avail in a MediaTailor tracking response.
 */
@JsonClass(generateAdapter = true)
data class Ad(
    val startTime: String,
    val startTimeInSeconds: Double,
    val adProgramDateTime: String? = null,
    val duration: String? = null,
    val durationInSeconds: Double,
    val adId: String,
    val adParameters: String? = null,
    val adSystem: String? = null,
    val adTitle: String? = null,
    val creativeId: String? = null,
    val creativeSequence: String? = null,
    val vastAdId: String? = null,
    val skipOffset: String? = null,
)
