/*
 * Error body with four required fields, read and written by EdgeServiceProxyErrorJsonAdapter.
 */
package com.ixletor.vstb7.http

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EdgeServiceProxyError(
    val code: String,
    val errorCode: Int,
    val type: String,
    val message: String
)
