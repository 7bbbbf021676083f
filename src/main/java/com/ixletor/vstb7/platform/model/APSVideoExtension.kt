package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Video Extension
 *
 * @property customExtensions additional map data for custom key-values
 *
 * @property slotID Slot ID
 */
@JsonClass(generateAdapter = true)
data class APSVideoExtension(
    @Json(name = "slotId") val slotID: String,
    override val customExtensions: Map<String, Any>? = null): APSExtensible
