/*
 * Wraps a device identifier, which appears in JSON under the key deviceId rather than id.
 */
package com.ixletor.vstb7.streamconcurrency.internal

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ClientID(@Json(name = "deviceId") val id: String)
