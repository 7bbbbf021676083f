/*
 * Holds a companion ad's target API name and URL, and both are required.
 */
package com.ixletor.vstb7.player.ad.brightcove.model

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class WebCompanionAd(
    val targetAPI: String,
    val companionAdURL: String
)
