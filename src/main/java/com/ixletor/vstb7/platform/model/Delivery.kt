/*
 * Delivery modes, which Moshi writes and reads as the lowercase names in @Json.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json

enum class Delivery {
    @Json(name = "streaming")
    STREAMING,

    @Json(name = "download")
    DOWNLOAD;
}
