/*
 * Holds two required strings read from and written to JSON keys of the same names; @Keep protects
 * the class from shrinking.
 */
package com.ixletor.vstb7.platform.model

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class LicenseProvider(
    @Json(name = "provider") val provider: String,
    @Json(name = "version") val version: String
)
