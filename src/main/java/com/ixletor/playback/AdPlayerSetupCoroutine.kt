package com.ixletor.playback

import brightcove.BrightcoveAdsPlayerBuilder

/**
 * Coroutine logic of QpNxgPlayerModule for Brightcove ads player builder setup.
 * Initializes the builder with the application context.
 */
internal class AdPlayerSetupCoroutine(private val module: QpNxgPlayerModule) {
    suspend operator fun invoke(builder: BrightcoveAdsPlayerBuilder) = run {
        val context = module.reactContext.applicationContext
        builder.initialize(context)
    }
}
