package com.ixletor.vstb7.favourites.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 A favourites entry is a value typically used to represent a content Id that is/was/will become part
 of a user's favourites.
 */
@JsonClass(generateAdapter = true)
internal data class FavouritesRecord (
        @Json(name="itemId")
        val contentId: String,

        @Json(name="ut")
        val timestamp: Long = Long.MIN_VALUE,
)
