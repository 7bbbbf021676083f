/*
 * Holds one ad entry read from JSON: integer start and end, a position type, a provider name and a
 * URL, all required and non-null.
 */
package com.ixletor.vstb7.platform.model

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class AdMetadata(
    @Json(name = "start") val start: Int,
    @Json(name = "end") val end: Int,
    @Json(name = "type") val type: AdContentPosition,
    @Json(name = "provider") val provider: String,
    @Json(name = "url") val url: String
) {
}
