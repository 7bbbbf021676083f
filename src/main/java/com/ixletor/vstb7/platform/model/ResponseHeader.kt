/*
 * Models a response header whose JSON keys system_time and errors map to systemTime and subErrors,
 * which default to -1 and an empty list when absent.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ResponseHeader(
    val source: String,
    val code: Int,
    val message: String,
    @Json(name = "system_time") val systemTime: Long = -1,
    @Json(name = "errors") val subErrors: List<ResponseError> = emptyList(),
)
