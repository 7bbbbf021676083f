package com.ixletor.vstb7.http

import com.squareup.moshi.JsonClass

/**
 * One error of an edge service response header; both fields are required.
 */
@JsonClass(generateAdapter = true)
data class ErrorDetail(val code: String, val description: String)
