/*
 * A response header paired with one payload, which may be null.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SingleDataResponse<out Data>(
    override val header: ResponseHeader,
    val data: Data?,
) : DataResponse()
