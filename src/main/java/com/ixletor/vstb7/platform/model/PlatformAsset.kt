package com.ixletor.vstb7.platform.model

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

/**
 * Specifies the details of the content to stream. It describes the media to be played.
 *
 * Sample:
 * ```
 * PlatformAsset(
 *         mediaID = "34243423",
 *         mediaType = MediaType.VOD,
 *         consumptionType = ConsumptionType.BVOD,
 *         catalogType = "ANSWERS",
 *         drmType = DrmType.WIDEVINE,
 *         delivery = Delivery.STREAMING,
 *         quality = Quality.MEDIUM,
 *         playbackMode = PlaybackMode.CHROMELESS,
 *         primaryContentId = "34243423",
 *         eventId = "dsasdsadasdas2",
 *         startTime = "0",
 *         endTime = "1",
 *         disableSsai = true,
 *         urlParameters = mutableMapOf(Pair("", "")),
 * )
 * ```
 *
 * @property mediaID ID of the media
 * @property mediaType The media type
 * @property consumptionType The consumption type
 * @property catalogType The catalog type
 * @property drmType The DRM Type
 * @property delivery The playback delivery type.
 * @property quality The base resolution and bitrate of streaming video
 * @property playbackMode Specifies the playback mode the user wants to view content in
 * @property primaryContentId Specifies the ID of the primary content
 * @property eventId Specifies the ID of the event asset
 * @property startTime Specifies the time from which the event should begin
 * @property endTime Specifies the time at which the event should cease
 * @property disableSsai Whether to not stitch SSAI advertisements into the stream
 * @property urlParameters Additional URL parameters
 * @property custom A map with custom key/value pairs
 */
@JsonClass(generateAdapter = true)
@Keep
data class PlatformAsset(
    val mediaID: String,
    val mediaType: MediaType,
    val consumptionType: ConsumptionType,
    val catalogType: String,
    val drmType: DrmType = DrmType.WIDEVINE,
    val delivery: Delivery = Delivery.STREAMING,
    val quality: Quality? = Quality.MEDIUM,
    val playbackMode: PlaybackMode? = null,
    val primaryContentId: String? = null,
    val eventId: String? = null,
    val startTime: String? = null,
    val endTime: String? = null,
    val disableSsai: Boolean = false,
    val urlParameters: Map<String, String>? = null,
    val custom: Map<String, Any>? = null,
)
