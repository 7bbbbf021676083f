package com.ixletor.vstb7.platform.oauth2.internal

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** OAuth2 token response holding either error details or a Bearer Token. */
@JsonClass(generateAdapter = true)
internal data class AuthResponse(
    // Errors
    @Json(name = "error") val error: String? = null,
    @Json(name = "error_description") val errorDescription: String? = null,
    @Json(name = "error_uri") val errorUri: String? = null,
    // Bearer Token
    @Json(name = "access_token") val accessToken: String? = null,
    @Json(name = "expires_in") val tokenExpiresInSeconds: Int = Int.MIN_VALUE,
    @Json(name = "token_type") val tokenType: String? = null,
    val scope: String? = null
)
