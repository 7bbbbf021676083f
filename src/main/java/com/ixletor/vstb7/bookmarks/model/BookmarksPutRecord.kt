package com.ixletor.vstb7.bookmarks.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only itemId is required. Omitted fields take their defaults: offset -1, the rest null. On
 * writing, offset is always written, and null fields are omitted unless the writer serializes
 * nulls.
 */
@JsonClass(generateAdapter = true)
data class BookmarksPutRecord(

    /**
     * Mandatory field. The item id.
     * */
    @Json(name = "itemId")
    val contentId : String,

    /**
     * Optional field. The playback position. */
    @Json(name = "offset")
    val offset : Long = -1,

    /**
     * Optional field. Season Id for serial
     */
    @Json(name = "seasonId")
    val seasonId : String? = null,

    /**
     * Optional field. Episode Id for serial
     */
    @Json(name = "episodeId")
    val episodeId : String? = null,

    /**
     * Optional field. Video id.
     */
    @Json(name = "videoId")
    val videoId : String? = null,

     /**
     * Optional field. Bookmark mode.
     */
    @Json(name = "mode")
    val mode : String? = null,

    /**
     * Optional field. season number for serial
     */
    @Json(name = "snum")
    val seasonNumber : Int? = null,

    /**
     * Optional field. episode number for serial
     */
    @Json(name = "epnum")
    val episodeNumber : Int? = null,

    /**
     * Optional field. cty: contentType of the item (e.g: vod/stream .. etc).
     */
    @Json(name = "cty")
    val contentType : String? = null,

    /**
     * playlistBookmarks
     * */
    @Json(name = "pb")
    val playlistBookmarks: List<PlaylistBookmarkRecord>? = null
)
