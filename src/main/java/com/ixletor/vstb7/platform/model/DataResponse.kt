/*
 * Sealed root of the response types, each of which supplies a ResponseHeader.
 */
package com.ixletor.vstb7.platform.model

sealed class DataResponse {
    abstract val header: ResponseHeader
}
