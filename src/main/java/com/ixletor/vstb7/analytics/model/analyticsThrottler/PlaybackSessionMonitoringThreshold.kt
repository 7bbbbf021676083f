package com.ixletor.vstb7.analytics.model.analyticsThrottler

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A class wrapper which contains the respective monitoring threshold
 * in seconds, for both vod and live content.
 */
@Keep
@JsonClass(generateAdapter = true)
data class PlaybackSessionMonitoringThreshold (
    /**
     * The time, in seconds, at which the session monitoring
     * threshold is set for **vod** content.
     */
    @Json(name = "vod")
    val vodThresholdSec: Long?,

    /**
     * The time, in seconds, at which the session monitoring
     * threshold is set for **live** content.
     */
    @Json(name = "live")
    val liveThresholdSec: Long?
)
