/*
 * Holds a content ID, a deeplink URL and an optional deeplink token, read from JSON names that
 * differ in case.
 */
package com.ixletor.vstb7.platform.model

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class PartnerAuthorizationData(
    @Json(name = "contentId") val contentID: String,
    @Json(name = "deeplinkUrl") val deeplinkURL: String,
    @Json(name = "deeplinkToken") val deeplinkToken: String?
)
