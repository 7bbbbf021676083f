/*
 * A response with a header and a list of data items that defaults to an empty list.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class MultiDataResponse<Data>(
  override val header: ResponseHeader,
  val data: List<Data> = emptyList()
) : DataResponse()
