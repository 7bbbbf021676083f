/*
 * Holds an error code and description, with @JsonClass requesting a generated Moshi adapter.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ResponseError(
    val code: Int,
    val description: String
)
