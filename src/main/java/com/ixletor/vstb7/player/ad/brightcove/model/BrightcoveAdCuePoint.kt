/*
 * Describes one ad cue point read from JSON. The keys "duration" and "start" fill durationMs and
 * startTimeOffsetMs, and both are required. Every other field has a default; skipOffsetMs defaults
 * to -1.0.
 */
package com.ixletor.vstb7.player.ad.brightcove.model

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cuepoint.AdCuePoint

@JsonClass(generateAdapter = true)
@Keep
data class BrightcoveAdCuePoint(
    override val id: String? = null,

    @param:Json(name = "duration")
    @property:Json(name = "duration")
    override val durationMs: Double,

    @param:Json(name = "start")
    @property:Json(name = "start")
    override val startTimeOffsetMs: Double,

    override val isSkippable: Boolean? = null,

    override val skipOffsetMs: Double?  = -1.0,

    val companionAd: WebCompanionAd? = null,

    override val title: String? = null

) : AdCuePoint
