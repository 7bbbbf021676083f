package com.ixletor.vstb7.player.ima.model.csai

import androidx.annotation.Keep

import com.ixletor.vstb7.player.ad.IMAAdRenderingConfiguration

import overlay.AdOverlayUIScope
import adrequest.AdsRequest

import media.ContentSource

/**
 * This class is used within the csai module, and supports client side ads via IMA.
 */
@Keep
data class CSAIAdsRequest(
    override var adTagUrl: String? = null,
    override val adOverlayUIScopes: List<AdOverlayUIScope> = listOf(),
    override val loadMediaTimeoutMs: Int? = null,
    override val languageTag: String? = null,
    override val adRenderingConfiguration: IMAAdRenderingConfiguration? = null,
    override val palConfiguration: ContentSource? = null
) : AdsRequest
