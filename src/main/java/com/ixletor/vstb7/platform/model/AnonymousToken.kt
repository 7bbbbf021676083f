/*
 * Holds a token and an optional expiry read from token and expires_in; the expiry defaults to
 * null.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AnonymousToken(
    @Json(name = "token")
    val token: String,
    @Json(name = "expires_in")
    val expiresIn: Int? = null
)
