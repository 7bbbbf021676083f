/*
 * Holds the manifest and tracking URLs from a session response; both are required.
 */
package com.ixletor.vstb7.player.ad.mediatailor.internal.ad.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class SessionResponse(
    val manifestUrl: String,

    val trackingUrl: String
)
