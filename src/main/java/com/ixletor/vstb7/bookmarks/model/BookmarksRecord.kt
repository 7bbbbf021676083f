package com.ixletor.vstb7.bookmarks.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A bookmark record read from and written to JSON, including an optional list of [playlistBookmarks].
 *
 * @property contentId the content id
 * @property seasonId the season id
 * @property episodeId the episode id
 * @property videoId the video id
 * @property offset the playback offset
 * @property timestamp the update timestamp
 * @property mode the mode
 * @property contentType the content type
 * @property seasonNumber the season number
 * @property episodeNumber the episode number
 * @property playlistBookmarks a child list of playlist bookmarks
 *
 * @see: [PlaylistBookmarkRecord]
 * @see: [BookmarksRecordJsonAdapter]
 */
@JsonClass(generateAdapter = true)
data class BookmarksRecord(
    /** The content id */
    @Json(name = "itemId")
    val contentId: String,
    /** The playback offset */
    @Json(name = "offset")
    val offset: Long = -1L, // defaults to -1 when absent
    /** The update timestamp */
    @Json(name = "ut")
    val timestamp: Long = -1L, // defaults to -1 when absent
    /** The season id */
    @Json(name = "seasonId")
    val seasonId: String? = null,
    /** The episode id */
    @Json(name = "episodeId")
    val episodeId: String? = null,
    /** The video id */
    @Json(name = "videoId")
    val videoId: String? = null,
    /** The mode */
    @Json(name = "mode")
    val mode: String? = null,
    /** The season number */
    @Json(name = "snum")
    val seasonNumber: Int? = null,
    /** The episode number */
    @Json(name = "epnum")
    val episodeNumber: Int? = null,
    /** The content type */
    @Json(name = "cty")
    val contentType: String? = null,
    /** A child list of playlist bookmarks */
    @Json(name = "pb")
    val playlistBookmarks: List<PlaylistBookmarkRecord>? = null
)
