package com.npaw.analytics.video

import com.npaw.analytics.video.ads.AdAdapter
import com.npaw.analytics.video.player.PlayerAdapter

/**
 * Listens to Adapter lifecycle events, providing adapter instances either before or right after lifecycle methods are
 * invoked, so clients of this API can perform custom logic around them. All callbacks do nothing by default.
 */
abstract class VideoAdapterLifecycleListener {

    /**
     * Called after a new [VideoAdapter] instance is created.
     */
    open fun onVideoAdapterCreated(videoAdapter: VideoAdapter) { }

    /**
     * Called before the [VideoAdapter] is started.
     */
    open fun onVideoAdapterPreStarted(videoAdapter: VideoAdapter) { }

    /**
     * Called after the [VideoAdapter] is started.
     */
    open fun onVideoAdapterPostStarted(videoAdapter: VideoAdapter) { }

    /**
     * Called before the [VideoAdapter] is destroyed.
     */
    open fun onVideoAdapterPreDestroyed(videoAdapter: VideoAdapter) { }

    /**
     * Called after the [VideoAdapter] is destroyed.
     */
    open fun onVideoAdapterPostDestroyed(videoAdapter: VideoAdapter) { }

    /**
     * Called before the [VideoAdapter] is stopped.
     */
    open fun onVideoAdapterPreStop(videoAdapter: VideoAdapter) { }

    /**
     * Called after the [VideoAdapter] is stopped.
     */
    open fun onVideoAdapterPostStop(videoAdapter: VideoAdapter) { }

    /**
     * Called before registering a new [PlayerAdapter] instance; either adapter may be null.
     */
    open fun onPlayerAdapterPreRegister(
        videoAdapter: VideoAdapter,
        prevPlayerAdapter: PlayerAdapter<*>?,
        newPlayerAdapter: PlayerAdapter<*>?
    ) { }

    /**
     * Called after registering a new [PlayerAdapter] instance; either adapter may be null.
     */
    open fun onPlayerAdapterPostRegister(
        videoAdapter: VideoAdapter,
        prevPlayerAdapter: PlayerAdapter<*>?,
        newPlayerAdapter: PlayerAdapter<*>?
    ) { }
    /**
     * Called before registering a new [AdAdapter] instance; either adapter may be null.
     */
    open fun onAdAdapterPreRegister(
        videoAdapter: VideoAdapter,
        prevAdAdapter: AdAdapter<*>?,
        newAdAdapter: AdAdapter<*>?
    ) { }

    /**
     * Called after registering a new [AdAdapter] instance; either adapter may be null.
     */
    open fun onAdAdapterPostRegister(
        videoAdapter: VideoAdapter,
        prevAdAdapter: AdAdapter<*>?,
        newAdAdapter: AdAdapter<*>?
    ) { }

}
