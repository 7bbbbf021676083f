package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json

/**
 * Describes the position of an ad insertion.
 */
enum class AdContentPosition {
    /**
     * Ad before the beginning of the content.
     */
    @Json(name = "preroll")
    PREROLL,

    /**
     * Ad during the content.
     */
    @Json(name = "midroll")
    MIDROLL,

    /**
     * Ad after the content has ended.
     */
    @Json(name = "postroll")
    POSTROLL
}
