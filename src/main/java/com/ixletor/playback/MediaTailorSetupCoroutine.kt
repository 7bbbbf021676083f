package com.ixletor.playback

import mediatailor.MediaTailorAdsPlayerBuilder
import com.ixletor.vstb7.platform.model.ConsumptionType

/**
 * Coroutine logic of QpNxgPlayerModule for MediaTailor ads player builder setup.
 * Passes an isVod flag derived from the consumption type to the builder initialization.
 */
internal class MediaTailorSetupCoroutine(
    private val module: QpNxgPlayerModule,
    private val consumptionType: ConsumptionType?
) {
    suspend operator fun invoke(builder: MediaTailorAdsPlayerBuilder) = run {
        val context = module.reactContext.applicationContext
        val isVod = consumptionType == ConsumptionType.VOD
        builder.initialize(context, isVod)
    }
}
