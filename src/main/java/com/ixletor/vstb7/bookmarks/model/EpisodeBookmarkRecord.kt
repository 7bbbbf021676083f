/*
 * Holds one episode bookmark as it is read from and written to JSON. Every field is nullable and
 * defaults to null when its key is absent.
 */
package com.ixletor.vstb7.bookmarks.model

import com.ixletor.vstb7.platform.model.PlaybackMode as Mode
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The JSON keys differ from the property names: contentId travels as "itemId" and contentType as
 * "cty".
 */
@JsonClass(generateAdapter = true)
data class EpisodeBookmarkRecord(
    @Json(name = "itemId") val contentId: String? = null,
    @Json(name = "seasonId") val seasonId: String? = null,
    @Json(name = "episodeId") val episodeId: String? = null,
    @Json(name = "seasonNumber") val seasonNumber: Int? = null,
    @Json(name = "episodeNumber") val episodeNumber: Int? = null,
    @Json(name = "mode") val mode: Mode? = null,
    @Json(name = "nextEpisodeDetails") val nextEpisodeDetails: BookmarksPutRecord? = null,
    @Json(name = "cty") val contentType: String? = null,
)
