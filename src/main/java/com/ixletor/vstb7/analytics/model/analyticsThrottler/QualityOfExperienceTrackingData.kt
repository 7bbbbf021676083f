package com.ixletor.vstb7.analytics.model.analyticsThrottler

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * "enable" must be present; a missing "threshold" reads as null, and each threshold inside it may
 * also be null.
 */
@Keep
@JsonClass(generateAdapter = true)
data class QualityOfExperienceTrackingData(
    /**
     * Indicates whether the QoS tracking may be initiated.
     */
    @Json(name = "enable")
    val enableQualityOfExperienceTracking: Boolean,

    /**
     * The monitoring thresholds, if any.
     */
    @Json(name = "threshold")
    val playbackSessionMonitoringThresholds: PlaybackSessionMonitoringThreshold?
)
