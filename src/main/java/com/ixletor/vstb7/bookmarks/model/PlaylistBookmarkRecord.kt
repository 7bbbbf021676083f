/*
 * Holds a bookmark tied to a video and a playlist. The two ids are required, while offset and
 * timestamp fall back to -1 when they are absent from the JSON.
 */
package com.ixletor.vstb7.bookmarks.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlaylistBookmarkRecord(
    @Json(name = "vid") val videoId: String,
    @Json(name = "o") val offset: Long = -1,
    @Json(name = "pid") val playlistId: String,
    @Json(name = "ut") val timestamp: Long = -1,
)
