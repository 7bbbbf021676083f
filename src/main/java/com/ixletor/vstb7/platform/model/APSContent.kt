package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * APSContent provides the title of the content playing in the video player.
 * @param id content identifier. Required.
 * @param rating content rating, serialized as "contentrating". Required.
 * @param genre genre of the content. Required.
 * @param channel The channel through which the content is delivered. Required.
 * @param length length of the content, serialized as "len". Defaults to an empty string.
 * @param language language of the content. Required.
 * @param customExtensions a map for any non-default attributes specific to the application.
 */
@JsonClass(generateAdapter = true)
data class APSContent(
    val id: String,
    @Json(name = "contentrating") val rating: String,
    val genre: String,
    val channel: String,
    @Json(name = "len") val length: String = "",
    val language: String,
    override val customExtensions: Map<String, Any>? = null
) : APSExtensible
