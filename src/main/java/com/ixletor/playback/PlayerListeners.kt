/*
 * Three listeners that the player calls back, each turning the callback into a JavaScript event
 * through ZenmetorSessionFactory.emitPlayerEvent. That call adds the player id, so JavaScript can
 * tell players apart. The classes cover state changes, progress, tracks, queue items and errors,
 * and ad breaks, ad errors and promos. Each holds only its React context and player id, so an
 * instance reports for one player.
 */
package com.ixletor.playback

import ads.AdListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.ixletor.vstb7.player.ad.AdBreakInfo
import com.ixletor.vstb7.player.promo.Promo
import errors.Error
import media.BufferingState
import media.PlayerState
import media.PlayerTrack
import media.PlaylistItem
import media.SeekingState
import player.AdPlayer
import promo.PromoListener

/** Forwards a player's state changes to JavaScript as "stateChange" events of its player id. */
class PlayerListener(private val reactContext: ReactContext, private val playerID: Int) : AdPlayer.PlayerStateListener {
    override fun onPlaybackStateChanged(playbackState: PlayerState, bufferingState: BufferingState, seekingState: SeekingState) {
        // Buffering and seeking go as booleans next to the state name; the error slot is left
        // empty here.
        ZenmetorSessionFactory.emitPlayerEvent(reactContext, "stateChange", ZenmetorSessionFactory.stateChangePayload(
            playbackState, null, mapOf("buffering" to (bufferingState == BufferingState.BUFFERING),
                "seeking" to (seekingState == SeekingState.SEEKING))), playerID)
    }
}

/** Forwards a player's progress, tracks, queue item and errors to JavaScript. */
class AuxPlayerListener(private val reactContext: ReactContext, private val playerID: Int) : AdPlayer.AuxListener {
    /**
     * Positions go as doubles because the bridge map has no long type.
     */
    override fun onProgress(positionMs: Long, durationMs: Long) = ZenmetorSessionFactory.emitPlayerEvent(reactContext, "progress",
        Arguments.createMap().apply { putDouble("positionMs", positionMs.toDouble()); putDouble("durationMs", durationMs.toDouble()) }, playerID)

    /**
     * Each track becomes its own nested map in the tracks array.
     */
    override fun onTracksChanged(tracks: List<PlayerTrack>) = ZenmetorSessionFactory.emitPlayerEvent(reactContext, "tracksChanged",
        Arguments.createMap().apply { putArray("tracks", Arguments.createArray().also { a -> tracks.forEach { a.pushMap(ZenmetorSessionFactory.trackToMap(it)) } }) },
        playerID)

    /**
     * A null item is sent as a null item field.
     */
    override fun onItemChanged(item: PlaylistItem?) = ZenmetorSessionFactory.emitPlayerEvent(reactContext, "itemChanged",
        Arguments.createMap().apply { putMap("item", item?.let { ZenmetorSessionFactory.mediaItemToMap(it) }) }, playerID)

    override fun onError(error: Error) = ZenmetorSessionFactory.emitPlayerEvent(reactContext, "error", ZenmetorSessionFactory.errorToMap(error), playerID)
}

/** Forwards a player's ad breaks, ads and promos to JavaScript as "adEvent", "adError" and "promoEvent" events. */
class AdPlayerListener(private val reactContext: ReactContext, private val playerID: Int) : AdListener, PromoListener {
    /**
     * Without an ad break only the type is sent.
     */
    override fun onAdEvent(event: String, adBreak: AdBreakInfo?) = ZenmetorSessionFactory.emitPlayerEvent(reactContext, "adEvent",
        Arguments.createMap().apply {
            putString("type", event)
            adBreak?.let {
                // The break's position is sent as its enum name.
                putString("adBreakID", it.adBreakID); putString("position", it.contentTimePosition.name)
                putInt("adSequencePosition", it.adSequencePosition); putInt("totalAds", it.totalAds)
                putDouble("durationMs", it.durationMs); putDouble("adBreakStartTimeOffsetMs", it.adBreakStartTimeOffsetMs)
            }
        }, playerID)

    override fun onAdError(error: Error) = ZenmetorSessionFactory.emitPlayerEvent(reactContext, "adError", ZenmetorSessionFactory.errorToMap(error), playerID)

    private fun promo(type: String, promo: Promo) = ZenmetorSessionFactory.emitPlayerEvent(reactContext, "promoEvent",
        Arguments.createMap().apply { putString("type", type); putString("id", promo.id); putString("title", promo.title) }, playerID)
    /**
     * Both promo callbacks share one event name and differ only in type.
     */
    override fun onPromoStarted(promo: Promo) = promo("PROMO_STARTED", promo)
    override fun onPromoEnded(promo: Promo) = promo("PROMO_ENDED", promo)
}
