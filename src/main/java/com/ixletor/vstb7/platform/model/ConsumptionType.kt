/*
 * Consumption kinds, which Moshi reads and writes as "live" and "vod".
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json

enum class ConsumptionType {
    @Json(name = "live") LIVE,
    @Json(name = "vod") VOD
}
