package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * APS Regulation object.
 */
@JsonClass(generateAdapter = true)
data class APSRegulation(
    /**
     * Extension containing US Privacy String data.
     */
    @Json(name = "ext")
    val extension: APSRegulationExtension,
    override val customExtensions: Map<String, Any>? = null,
) : APSExtensible
