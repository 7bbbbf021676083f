/*
 * Response model carrying only a ResponseHeader, with a Moshi adapter requested.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class NoDataResponse (override val header: ResponseHeader): DataResponse()
