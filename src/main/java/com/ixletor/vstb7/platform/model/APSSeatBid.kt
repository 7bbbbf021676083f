/*
 * Wraps the list of APSBid items read from the JSON key "bid".
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class APSSeatBid(@Json(name = "bid") val bids: List<APSBid>)
