package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One bid of a seat: its extension (targeting) and the id of the impression it answers.
 */
@JsonClass(generateAdapter = true)
data class APSBid(
    @Json(name = "ext") val bidExtension: APSBidExtension,
    @Json(name = "impid") val impID: String
)
