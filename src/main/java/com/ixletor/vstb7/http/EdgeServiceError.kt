package com.ixletor.vstb7.http

import com.squareup.moshi.JsonClass

/**
 * The error body of an edge service: only its header, which is required.
 */
@JsonClass(generateAdapter = true)
data class EdgeServiceError(val header: Header)
