/*
 * Holds connect, read and decision-call timeouts with defaults; decisionCallWaitTime maps to the
 * JSON key apiWaitTimeMilliseconds.
 */
package com.npaw.balancer.models.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CdnTimeoutSettings(
    val connectTimeoutMilliseconds: Int = 10000,
    val readTimeoutMilliseconds: Int = 5000,
    @Json(name = "apiWaitTimeMilliseconds")
    val decisionCallWaitTime: Long = 30000
)
