/*
 * Holds the one licenseUrl string returned by a license refresh.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LicenseRefreshResponse(
  @Json(name = "licenseUrl") val licenseUrl: String
)
