/*
 * Moshi data model for signed URL error details; the snake_case JSON keys map to nullable, mutable
 * properties.
 */
package com.npaw.balancer.models.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class SignedUrlErrorInfo(
    @Json(name = "error_code") var errorCode: String?,
    @Json(name = "error_message") var errorMessage: String?,
    var expiration: Long?
)
