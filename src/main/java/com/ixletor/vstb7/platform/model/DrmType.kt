/*
 * Enumerates DRM schemes, each mapped by Moshi to a lowercase JSON string.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json

/**
 * Represents a DRM type.
 */
enum class DrmType {
    @Json(name = "widevine") WIDEVINE,
    @Json(name = "playready") PLAYREADY,
    @Json(name = "none") NONE
}
