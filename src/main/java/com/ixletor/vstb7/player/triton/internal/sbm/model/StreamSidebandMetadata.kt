/*
 * Holds one sideband metadata event as a StreamMetadata, with the JSON keys timestamp and
 * parameters mapped onto timestampMs and cuePointParameters.
 */
package com.ixletor.vstb7.player.triton.internal.sbm.model

import metadata.StreamMetadata
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StreamSidebandMetadata(
    val type: String,
    val name: String,

    @Json(name = "timestamp")
    val timestampMs: Long,

    @Json(name = "parameters")
    val cuePointParameters: Map<String, Any>
) : StreamMetadata
