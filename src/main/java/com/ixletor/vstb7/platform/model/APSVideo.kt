package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class APSVideo(
    /**
     * Width of the video slot.
     */
    @Json(name = "w")
    val width: Int,

    /**
     * Height of the video slot.
     */
    @Json(name = "h")
    val height: Int,

    /**
     * APS video extension information
     */
    @Json(name = "ext")
    val videoExtension: APSVideoExtension,

    override val customExtensions: Map<String, Any>? = null
) : APSExtensible
