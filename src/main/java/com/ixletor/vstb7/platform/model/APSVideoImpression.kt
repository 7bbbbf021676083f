package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonClass

/**
 * @property id optional identifier
 * @property video Video details
 * @property customExtensions additional map data for custom key-values
 */
@JsonClass(generateAdapter = true)
data class APSVideoImpression(
    val id: String? = null,
    val video: APSVideo,
    override val customExtensions: Map<String, Any>? = null): APSExtensible
