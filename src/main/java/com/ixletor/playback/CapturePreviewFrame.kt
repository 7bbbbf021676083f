package com.ixletor.playback

import player.AdPlayer

/**
 * Captures a preview frame from an [AdPlayer] at the given position and stores it in the module's
 * [QpNxgPlayerModule.lastPreview] frame bitmap.
 * @param module The player module instance to store the captured preview frame bitmap.
 * @receiver The [AdPlayer] to capture the frame from.
 * @param positionMs The position in milliseconds at which to capture the frame.
 */
internal suspend fun AdPlayer.capturePreviewFrame(
    positionMs: Long,
    module: QpNxgPlayerModule,
) {
    // lastPreview changes only when captureFrame delivers a bitmap, and each one overwrites the
    // previous preview.
    captureFrame(positionMs) { bitmap ->
        module.lastPreview = bitmap
    }
}
