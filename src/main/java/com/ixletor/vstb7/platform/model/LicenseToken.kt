/*
 * Holds a token's type, name and value, all three required non-null strings.
 */
package com.ixletor.vstb7.platform.model

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class LicenseToken(
  @Json(name = "type") val type: String,
  @Json(name = "name") val name: String,
  @Json(name = "value") val value: String
)
