package com.ixletor.vstb7.bookmarks.model

import com.squareup.moshi.JsonClass

/**
 * The number of bookmarks a user has; an absent count is 0.
 */
@JsonClass(generateAdapter = true)
data class BookmarksCount(val count: Int = 0)
