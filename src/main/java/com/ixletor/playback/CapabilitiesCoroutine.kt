package com.ixletor.playback

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import kotlinx.coroutines.CoroutineScope
import player.AdPlayer

/**
 * Coroutine logic of QpNxgPlayerModule for player capabilities configuration.
 * Handles DRM delegate assignment and additional capabilities setup.
 */
internal class CapabilitiesCoroutine(
    private val module: QpNxgPlayerModule,
    private val drmKey: String?,
    private val target: AdPlayer,
    private val options: ReadableMap,
    private val resolveValue: Int,
    private val capabilities: String?,
    private val promise: Promise
) {
    suspend operator fun invoke(coroutine: CoroutineScope) {
        drmKey?.let { target.setDrmDelegate(module.getDRMDelegate(options)) }
        module.configureAdditionalCapabilities(target, options, resolveValue, capabilities)
        promise.resolve(resolveValue)
    }
}
