/*
 * Holds four diagnostic flags, all false by default, and a timeout read from JSON key "timeout"
 * that defaults to 300,000 milliseconds.
 */
package com.npaw.balancer.models.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiagnosticConfigSettings(
    val balancerEnabled: Boolean = false,
    val videoAnalyticsEnabled: Boolean = false,
    val adAnalyticsEnabled: Boolean = false,
    val appAnalyticsEnabled: Boolean = false,
    @Json(name = "timeout") val reportTriggerTimeoutMilliseconds: Long = 300_000L
)
