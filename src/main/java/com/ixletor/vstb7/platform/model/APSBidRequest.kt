/*
 * A bid request holding the application, device, impressions and regulation. The names app, imp
 * and regs are their JSON keys, and id defaults to a random UUID string.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.UUID

@JsonClass(generateAdapter = true)
data class APSBidRequest(
    val id: String? = UUID.randomUUID().toString(),
    @Json(name = "app")
    val application: APSApplication,
    val device: APSDeviceInfo,
    @Json(name = "imp")
    val videoImpressions: List<APSVideoImpression>,
    @Json(name = "regs")
    val regulation: APSRegulation,
    override val customExtensions: Map<String, Any>? = null
) : APSExtensible
