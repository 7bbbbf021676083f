package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * APS Regulation Extension object.
 */
@JsonClass(generateAdapter = true)
data class APSRegulationExtension(
    /**
     * US Privacy String data.
     */
    @Json(name = "us_privacy")
    val privacyToken: String,
    override val customExtensions: Map<String, Any>? = null,
) : APSExtensible
