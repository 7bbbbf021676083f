package com.ixletor.vstb7.cast.model

import com.ixletor.vstb7.platform.model.ConsumptionType
import com.ixletor.vstb7.platform.model.DrmType
import com.ixletor.vstb7.platform.model.MediaType
import com.ixletor.vstb7.platform.model.PlaybackMode
import com.squareup.moshi.JsonClass

/**
 * @property consumptionType Defines the consumption type of the content.
 * @property catalogType Defines the catalog type of the content.
 * @property mediaType This is used to decide the media type.
 * @property playbackMode Defines the playback mode.
 * @property drmScheme Defines the DRM Type to be used for DRM protected content.
 * @property eventId Event id of the content
 * @property urlParameters Optional. Additional URL parameters
 * @property mediaID Used to define the media ID
 * @property initialPlaybackPositionMs Defines the initial playback position in milliseconds
 * @property startTime Program start time
 * @property endTime Program end time
 */
@JsonClass(generateAdapter = true)
public data class CastPlatformAsset(
    val mediaID: String,
    val consumptionType: ConsumptionType,
    val catalogType: String,
    val mediaType: MediaType,
    var drmScheme: DrmType,
    var playbackMode: PlaybackMode? = null,
    var eventId: String? = null,
    var startTime: String? = null,
    var endTime: String? = null,
    var initialPlaybackPositionMs: Long = -1,
    val urlParameters: Map<String,String>? = null,
)
