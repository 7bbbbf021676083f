/*
 * Finishes setup of an already created AdPlayer and resolves the React promise with its player id.
 * The steps run in order, so the promise settles only after DRM and capability setup, and it is
 * never rejected here.
 */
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
    private val drmLicenseUrl: String?,
    private val player: AdPlayer,
    private val playerConfig: ReadableMap,
    private val playerId: Int,
    private val deliveryType: String?,
    private val promise: Promise
) {
    suspend operator fun invoke(coroutine: CoroutineScope) {
        // With drmLicenseUrl null the let block is skipped and no delegate is attached.
        drmLicenseUrl?.let { player.setDrmDelegate(module.getDRMDelegate(playerConfig)) }
        module.configureAdditionalCapabilities(player, playerConfig, playerId, deliveryType)
        promise.resolve(playerId)
    }
}
