package com.ixletor.vstb7.platform.model

import com.squareup.moshi.Json

/**
 * Ad insertion type.
 */
enum class AdInsertionType {
    /**
     * Client Side Ad Insertion.
     */
    @Json(name = "csai")
    CSAI,

    /**
     * Server Side Ad Insertion.
     */
    @Json(name = "ssai")
    SSAI
}
