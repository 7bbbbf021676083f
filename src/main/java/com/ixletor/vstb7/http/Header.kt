/*
 * Error header with a numeric code, message, system time, tracking id and an optional ErrorDetail
 * list.
 */
package com.ixletor.vstb7.http

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Header(
    val source: String,
    val code: Int,
    val message: String,
    val systemTime: Long,
    val trackingId: String,
    val errors: List<ErrorDetail>?,
)
