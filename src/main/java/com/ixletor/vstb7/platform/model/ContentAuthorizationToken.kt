/*
 * Holds the server's answer that authorizes playback of one content item: the stream and license
 * URLs, DRM and media format, heartbeat, blackout, live program and slate windows, ad insertion
 * settings, 360-degree live timing and a free-form custom map. Moshi's generated adapter maps each
 * JSON key given in @Json to its property, so several wire names differ from the Kotlin names, for
 * example "cmsID" becomes contentSourceId and "licenseToken" becomes licenseTokens. The class only
 * carries values and holds no logic.
 */
package com.ixletor.vstb7.platform.model

import androidx.annotation.Keep
import com.ixletor.vstb7.player.promo.Promo
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class ContentAuthorizationToken(
    @Json(name = "contentId") val contentID: String,
    @Json(name = "contentUrl") val contentURL: String,

    @Json(name = "licenseUrl") val licenseURL: String = "",

    @Json(name = "licenseToken") val licenseTokens: List<LicenseToken>?,
    @Json(name = "mediaFormat") val mediaType: MediaType,
    @Json(name = "drm") val drmType: DrmType = DrmType.NONE,
    @Json(name = "licenseProvider") val licenseProvider: LicenseProvider?,
    @Json(name = "rentalExpiryTime") val rentalExpiryTimeMs: Long?,
    @Json(name = "heartbeatFlag") val heartbeatFlag: Boolean?,
    @Json(name = "heartbeatToken") val heartbeatToken: String?,
    @Json(name = "heartbeatFreq") val heartbeatFrequencyMs: Long?,
    @Json(name = "blackoutUrl") val blackoutUrl: String?,
    @Json(name = "blackoutAction") val blackoutAction: BlackoutAction?,
    @Json(name = "ssaiEnabled") val ssaiEnabled: Boolean?,

    @Json(name = "assetKey") val assetKey: String?,

    @Json(name = "cmsID") val contentSourceId: String?,


    @Json(name = "liveStartTime") val liveStartTime: String?,
    @Json(name = "liveEndTime") val liveEndTime: String?,
    @Json(name = "pgmId") val programId: String?,
    @Json(name = "pgmStartTime") val programStartTime: String?,
    @Json(name = "pgmEndTime") val programEndTime: String?,
    @Json(name = "pgmBlackout") val programBlackout: Boolean = false,
    @Json(name = "livePlaybackMode") val livePlaybackMode: PlaybackMode?,
    @Json(name = "liveEventType") val liveEventType: String?,

    @Json(name = "preSlateStartTime") val preSlateStartTime: String?,
    @Json(name = "preSlateEndTime") val preSlateEndTime: String?,
    @Json(name = "preSlateContentUrl") val preSlateContentUrl: String?,
    @Json(name = "postSlateStartTime") val postSlateStartTime: String?,
    @Json(name = "postSlateEndTime") val postSlateEndTime: String?,
    @Json(name = "postSlateContentUrl") val postSlateContentUrl: String?,

    @Json(name = "licenseRefreshToken") val licenseRefreshToken: String?,
    @Json(name = "keyframe") val keyframeMetadata: KeyframeMetadata? = null,

    @Json(name = "streamId") val streamID: String?,

    @Json(name = "bumperSegment") val bumperSegment: List<Promo>? = null,

    @Json(name = "adType") val adType: AdInsertionType?,
    @Json(name = "ssaiAdProvider") val ssaiAdProvider: String?,
    @Json(name = "csaiAdProvider") val csaiAdProvider: String?,
    @Json(name = "csaiAdCuePointVmap") val csaiAdCuePointVmap: String?,
    @Json(name = "csaiAdCuePointVast") val csaiAdCuePointVast: List<AdMetadata>?,

    //360-Degree live
    @Json(name = "live360Enabled") val live360Enabled: Boolean?,
    @Json(name = "live360StartTime") val live360StartTime: String?,
    @Json(name = "live360EndTime") val live360EndTime: String?,
    @Json(name = "live360ContentId") val live360ContentId: String?,

    @Json(name = "playbackDuration") val playbackExpiryDuration: Long?,

    @Json(name = "custom") val custom: Map<String, Any>?


)
