package com.ixletor.vstb7.player.ima.model.ssai.vod

import androidx.annotation.Keep

import adrequest.SSAIAdsRequest

import overlay.AdOverlayUIScope

import com.ixletor.vstb7.platform.model.MediaType

/**
 * Ads request for server-side ad insertion on VOD content.
 */

@Keep
data class VodSSAIAdsRequest(

    override val adsId: String? = null,

    override val apiKey: String? = null,

    override val streamActivityMonitorId: String? = null,

    override val adTagParameters: Map<String, String>? = mapOf(),

    override val manifestSuffix: String? = null,

    override val contentUrl: String? = null,

    override var adTagUrl: String? = null,

    override val adOverlayUIScopes: List<AdOverlayUIScope>? = listOf(),

    override val loadMediaTimeoutMs: Int = 10 * 1000,

    override val format: MediaType = MediaType.DASH,

    override val languageTag: String? = null,

    override val networkCode: String? = null,

    val contentSourceId: String,

    val videoId: String

) : SSAIAdsRequest
