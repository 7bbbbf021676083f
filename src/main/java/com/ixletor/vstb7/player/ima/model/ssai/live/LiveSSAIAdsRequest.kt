package com.ixletor.vstb7.player.ima.model.ssai.live

import adrequest.SSAIAdsRequest

import androidx.annotation.Keep

import overlay.AdOverlayUIScope

import com.ixletor.vstb7.platform.model.MediaType

/**
 * This class is used within the ssai module, and supports live server side ads via IMA.
 */
@Keep
data class LiveSSAIAdsRequest(
    override val adsId: String? = null,
    override val apiKey: String? = null,
    override val streamActivityMonitorId: String? = null,
    override val adTagParameters: Map<String, String>? = mapOf(),
    override val manifestSuffix: String? = null,
    override val contentUrl: String? = null,
    override var adTagUrl: String? = null,
    override val adOverlayUIScopes: List<AdOverlayUIScope>? = listOf(),
    override val loadMediaTimeoutMs: Int = 10000,
    override val format: MediaType = MediaType.DASH,
    override val languageTag: String? = null,
    override val networkCode: String? = null,
    /**
     * DAI asset key part needed to support the correct assets playback
     */
    val assetKey: String,
    /**
     * DAI Auth token part needed to support entitlement handling
     */
    val authToken: String? = null
) : SSAIAdsRequest
