/*
 * Connects native playback to JavaScript so JavaScript can supply a bookmark configuration for
 * each media item transition. awaitTransitionConfiguration stores a native callback under a fresh
 * numeric ID and emits an "onMediaItemTransition" event that carries that ID. JavaScript answers
 * through completeTransitionConfiguration, which finds the callback, hands it a parsed
 * configuration or an error, and then drops it. Two maps are kept in step under the module's own
 * lock: one from ID to callback, and one from the (player, item) pair to ID, so a pending request
 * can also be cancelled by player and item. Each constructed instance is published through the
 * companion's shared field.
 */
package com.ixletor.playback

import converters.BookmarkConverters
import android.util.SparseArray
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import media.PlaylistItem
import bookmark.TransitionCallback
import bookmark.BookmarkConfiguration
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicInteger

class QPNxgBookmarksModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * An atomic counter hands out IDs, so concurrent callers get distinct IDs without holding the
     * lock.
     */
    private var nextCallbackID = AtomicInteger(0)

    // Synchronize on "this" when accessing this
    private val pendingTransitions = SparseArray<TransitionCallback>()  // synchronize
    /**
     * A second await for the same player and item overwrites the stored ID, so the earlier
     * callback can then be reached only by its ID.
     */
    private val transitionKeyToCallbackID: MutableMap<Pair<Int, PlaylistItem>, Int> = LinkedHashMap() // synchronize

    init {
        QPNxgBookmarksModule.shared = this
    }

    companion object {
        @JvmStatic
        lateinit var shared: QPNxgBookmarksModule
    }

    private fun getPendingTransition(callbackID: Int): TransitionCallback? = synchronized(this) { pendingTransitions.get(callbackID) }

    /**
     * Returns null only when assetId is absent or null; missing string fields simply become null.
     * Each number is read only after hasKey and isNull pass, so an absent or null number becomes
     * null instead of being read.
     */
    private fun parseAssetBookmarkConfiguration(configMap: ReadableMap): BookmarkConfiguration.AssetBookmarkConfiguration? {
        val assetId = configMap.getString("assetId") ?: return null
        val seasonId = configMap.getString("seasonId")
        val episodeId = configMap.getString("episodeId")
        val musicId = configMap.getString("musicId")
        val seasonNumber = if (configMap.hasKey("seasonNumber") && !configMap.isNull("seasonNumber")) configMap.getInt("seasonNumber") else null
        val episodeNumber = if (configMap.hasKey("episodeNumber") && !configMap.isNull("episodeNumber")) configMap.getInt("episodeNumber") else null
        val mode = configMap.getString("mode")?.let { ZenmetorSessionFactory.parseMode(it) }
        val contentType = configMap.getString("contentType")
        // The whole config map, not just the nested entry, goes to the converter whenever
        // nextEpisodeDetails is present.
        val putRecord = if (configMap.hasKey("nextEpisodeDetails")) {BookmarkConverters.toBookmarksPutRecord(configMap)}else{null}

       return BookmarkConfiguration.AssetBookmarkConfiguration(
            assetId = assetId,
            seasonId = seasonId,
            episodeId = episodeId,
            musicId = musicId,
            seasonNumber = seasonNumber,
            episodeNumber = episodeNumber,
            mode = mode,
           contentType= contentType,
           nextEpisodeBookmarkParams = putRecord
        )
    }

    /**
     * The reverse entry is found by a linear scan for the first key whose value equals this ID.
     */
    private fun removeCallbackID(id: Int) {
        synchronized(this) {
            pendingTransitions.remove(id)
            transitionKeyToCallbackID.entries.find { e -> e.value == id }?.let {
                transitionKeyToCallbackID.remove(it.key)
            }
        }
    }

    fun awaitTransitionConfiguration(
        playerID: Int,
        mediaItem: PlaylistItem,
        completion: TransitionCallback
    ) {
        // andIncrement returns the value before incrementing, so the first request gets ID 0 and
        // the next gets 1.
        val callbackID = nextCallbackID.andIncrement

        // The callback is registered before the event is emitted, so even a reply from JavaScript
        // that arrives at once finds it.
        synchronized(this) {
            pendingTransitions.put(callbackID, completion)
            transitionKeyToCallbackID.put(
                Pair(playerID, mediaItem),
                callbackID
            )
        }

        val event = ZenmetorSessionFactory.mediaItemToMap(mediaItem)
        event.putInt("callbackID", callbackID)
        event.putInt("playerID", playerID)

        reactApplicationContext.getJSModule(
            DeviceEventManagerModule.RCTDeviceEventEmitter::class.java
        ).emit("onMediaItemTransition", event)
    }

    @ReactMethod
    fun completeTransitionConfiguration( callbackID: Int, params: ReadableMap?, error: ReadableMap?, promise: Promise) {
        // An unknown or already completed ID is ignored, but the promise still resolves. The lock
        // is released before onComplete runs.
        val pendingTransition =  getPendingTransition(callbackID)
        pendingTransition?.let {
            // found it
            if(error!=null) {
                // report the error to the callback
                val errorCode = if (error.hasKey("errorCode") && !error.isNull("errorCode")) error.getInt("errorCode") else null
                // An error takes precedence over params. The message falls back to the code's
                // text, so an error map holding only errorCode 42 yields Throwable("42").
                val errorMessage = error.getString("message") ?: errorCode?.toString()
                it.onComplete(null, Throwable(errorMessage))
            } else if(params!=null) {
                // transition the config to AssetBookmarkConfiguration and report to the callback
                it.onComplete(parseAssetBookmarkConfiguration(params), null)
            } else {
                // Send error to callback
                it.onComplete(null, Throwable())
            }
            // Removal happens only after the callback has run, which makes any later reply with
            // the same ID a no-op.
            removeCallbackID(callbackID)
        }
        promise.resolve(null)
    }

    override fun getName(): String {
        return "QPNxgBookmarksModule"
    }

    /**
     * Cancels a pending request by player and item without invoking its callback.
     */
    internal fun removeTransitionConfigurationCallback(playerID: Int, mediaItem: PlaylistItem) {
        synchronized(this) {
            val transitionKey = Pair(playerID, mediaItem)
            val callbackID = transitionKeyToCallbackID.remove(transitionKey)
            callbackID?.let {
                pendingTransitions.remove(it)
            }
        }
    }
}
