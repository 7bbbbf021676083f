/*
 * Describes the JSON body whose required "qoe" object a Moshi-generated adapter reads into
 * QualityOfExperienceTrackingData.
 */
package com.ixletor.vstb7.analytics.model.analyticsThrottler

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Keeps the class through code shrinking.
 */
@Keep
@JsonClass(generateAdapter = true)
data class AnalyticsThrottlerServiceResponse(

    /**
     * The Quality of Experience Tracking data.
     */
    @Json(name = "qoe")
    val qualityOfExperienceTrackingData: QualityOfExperienceTrackingData

)
