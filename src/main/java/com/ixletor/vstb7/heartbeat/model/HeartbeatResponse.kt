/*
 * Holds the heartbeat reply; every field is nullable with a null default, so any subset of keys
 * can be decoded. Short wire names such as pgmId and pgmStartTime map to program properties,
 * PlaybackMode is imported under the alias LivePlaybackMode, and custom keeps arbitrary JSON
 * values keyed by name. Times stay as strings, so no date parsing happens here.
 */
package com.ixletor.vstb7.heartbeat.model

import heartbeat.HeartbeatAction
import com.ixletor.vstb7.platform.model.PlaybackMode as LivePlaybackMode
import com.ixletor.vstb7.platform.model.BlackoutAction
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HeartbeatResponse(
    @Json(name = "heartbeatToken") val heartbeatToken: String? = null,
    @Json(name = "blackoutUrl") val blackoutUrl: String? = null,
    @Json(name = "blackoutAction") val blackoutAction: BlackoutAction? = null,
    @Json(name = "liveStartTime") val liveStartTime: String? = null,
    @Json(name = "liveEndTime") val liveEndTime: String? = null,
    @Json(name = "pgmId") val programId: String? = null,
    @Json(name = "pgmStartTime") val programStartTime: String? = null,
    @Json(name = "pgmEndTime") val programEndTime: String? = null,
    @Json(name = "pgmBlackout") val programBlackout: Boolean? = null,
    @Json(name = "livePlaybackMode") val livePlaybackMode: LivePlaybackMode? = null,
    @Json(name = "heartbeatAction") val heartbeatAction: HeartbeatAction? = null,
    @Json(name = "live360Enabled") val live360Enabled: Boolean? = null,
    @Json(name = "live360StartTime") val live360StartTime: String? = null,
    @Json(name = "live360EndTime") val live360EndTime: String? = null,
    @Json(name = "live360ContentId") val live360ContentId: String? = null,
    @Json(name = "custom") val custom: Map<String, Any?>? = null,
)
