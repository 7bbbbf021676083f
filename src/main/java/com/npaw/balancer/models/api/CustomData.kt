/*
 * Groups optional settings blocks read from JSON, each under its own key, such as latencyProbe or
 * cdnTimeout. Missing blocks take their defaults, while diagnosticTool and options stay null when
 * absent.
 */
package com.npaw.balancer.models.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi generates this class's adapter at compile time.
 */
@JsonClass(generateAdapter = true)
public data class CustomData(
    @Json(name = "latencyProbe")
    public val latencyProbeSettings: LatencyProbeSettings = LatencyProbeSettings(),
    @Json(name = "cdnBWEstimation")
    public val cdnBandwidthEstimationSettings: CdnBandwidthEstimationSettings = CdnBandwidthEstimationSettings(),
    @Json(name = "bolina")
    public val bolinaSettings: BolinaSettings = BolinaSettings(),
    @Json(name = "cdnTimeout")
    public val cdnTimeoutSettings: CdnTimeoutSettings = CdnTimeoutSettings(),
    @Json(name = "diagnosticTool")
    public val diagnosticConfigSettings: DiagnosticConfigSettings? = null,
    @Json(name = "options")
    public val options: Map<String, Any?>? = null
)
