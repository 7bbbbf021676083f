/*
 * Moshi model pairing a target API string with a companion ad URL, both required.
 */
package com.ixletor.vstb7.player.ad.mediatailor.internal.ad.model

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
internal data class WebCompanionAd(
    val targetAPI: String,
    val companionAdURL: String
)
