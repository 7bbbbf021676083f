package com.ixletor.playback

import com.facebook.react.bridge.Promise
import media.BufferingState
import media.PlayerState
import media.SeekingState
import player.AdPlayer

/**
 * Once the player reaches IDLE, unregisters the module's idle notifier and resolves [promise].
 */
internal class IdlePlayerStateListener(
    private val adPlayer: AdPlayer,
    private val module: QpNxgPlayerModule,
    private val promise: Promise,
) : AdPlayer.PlayerStateListener {
    /**
     * notifies when the player state changes.
     * @param [playbackState] contains the playback state.
     * @param [bufferingState] contains the buffering state.
     * @param [seekingState] contains the seeking state.
     */
    override fun onPlaybackStateChanged(
        playbackState: PlayerState,
        bufferingState: BufferingState,
        seekingState: SeekingState,
    ) {
        // Only IDLE settles the promise; every other playback, buffering or seeking change is
        // ignored, so the promise stays pending until then.
        if (playbackState == PlayerState.IDLE) {
            // The module's idle notifier is detached before resolving, so it sees no later IDLE.
            adPlayer.removeStateListener(module.playerIdleStateNotifier)
            promise.resolve(null)
        }
    }
}
