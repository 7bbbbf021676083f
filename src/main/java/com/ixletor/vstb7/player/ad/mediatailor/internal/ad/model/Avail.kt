package com.ixletor.vstb7.player.ad.mediatailor.internal.ad.model

import com.squareup.moshi.JsonClass

/**
 * Avail is a break in a content to display ads.
 *
 * @property availId Avail ID.
 * @property startTime Avail start time.
 * @property startTimeInSeconds Avail start time in seconds.
 * @property availProgramDateTime Avail program date time.
 * @property duration Avail duration.
 * @property durationInSeconds Avail duration in seconds.
 * @property ads Ads in the avail.
 */
@JsonClass(generateAdapter = true)
internal data class Avail(
    val availId: String? = null,
    val startTime: String? = null,
    val startTimeInSeconds: Double? = null,
    val availProgramDateTime: String? = null,
    val duration: String? = null,
    val durationInSeconds: Double? = null,
    val ads: Array<Ad>? = null,
)
