/*
 * Moshi data model for latency probe timing settings; any JSON field left out falls back to the
 * default written here.
 */
package com.npaw.balancer.models.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class LatencyProbeSettings(
    val callTimeoutMilliseconds: Long = 500,
    val timeBetweenCallsMilliseconds: Long = 1000,
    val timeBetweenBurstsMilliseconds: Long = 5000,
    val chunkExpirationProbingMs: Int? = null,
)
