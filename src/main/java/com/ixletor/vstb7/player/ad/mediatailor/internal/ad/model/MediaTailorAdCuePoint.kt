/*
 * Holds one ad cue point read from JSON and exposes it through AdCuePoint. The JSON keys
 * "duration" and "start" fill durationMs and startTimeOffsetMs, the only two values without
 * defaults.
 */
package com.ixletor.vstb7.player.ad.mediatailor.internal.ad.model

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cuepoint.AdCuePoint

@Keep
@JsonClass(generateAdapter = true)
internal data class MediaTailorAdCuePoint(
    override val id: String? = null,
    @Json(name = "duration")
    override val durationMs: Double,
    @Json(name = "start")
    override val startTimeOffsetMs: Double,
    override val isSkippable: Boolean? = null,
    override val skipOffsetMs: Double? = -1.0, // -1.0 when the JSON has no skip offset
    val companionAd: WebCompanionAd? = null,
    override val title: String? = null,
    val availId: String? = null
) : AdCuePoint
