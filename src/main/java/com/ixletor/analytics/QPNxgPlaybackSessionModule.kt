package com.ixletor.analytics

import logging.LoggerFactory
import logging.ExoLogger
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.UiThreadUtil
import com.ixletor.vstb7.QPDataBus
import player.AdPlayer
import player.ComposablePlayer
import ads.AdComposedPlayer
import playback.PlaybackSession

/**
 * Class handles the playback session related interactions from react-native bridge
 * to native SDK
 */
class QPNxgPlaybackSessionModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  /**
   * Same tag and settings as the user session module, so both bridges share one log channel. The
   * threshold is WARN, while every message in this class is logged at info.
   */
  private val logger = LoggerFactory.getInstance().loggerWith {
    tag("QP-RN-ANALYTICS")
    level(ExoLogger.Level.WARN)
    errorReporting(true)
  }

  companion object {
    /**
     * React Native exposes this module to JavaScript under this name, so the JS side must use
     * exactly the same string.
     */
    private const val MODULE_NAME = "QPNxgPlaybackSession"
  }

  override fun getName(): String {
    return MODULE_NAME
  }

  /**
   * Add metadata - adds metadata to playbacksession of native SDK
   *
   * @param playbackSessionID refers to the session id of the playbacksession of native SDK
   * @param metadataMap contains the metadata to be added in key-value dictionary form
   */
  @ReactMethod
  fun addMetadata(playbackSessionID: Int, metadataMap: ReadableMap) {
    logger.info { "addMetadata" }
    // Native session calls are made on the UI thread. The bridge call returns before this block
    // runs, and blocks from successive calls run in the order they were posted.
    UiThreadUtil.runOnUiThread {
      val metadata = EventMapConverter.toMetadata(metadataMap)
      // An unknown id or a missing analytics module gives null, and the call is then dropped
      // without any error reaching JS.
      val playbackSession: PlaybackSession? = getPlaybackSession(playbackSessionID)
      playbackSession?.addMetadata(metadata)
      logger.info { "Playbacksession added with metadata for sessionId: " + playbackSessionID }
    }
  }

  /**
   * Attach player - attaches player instance to playbacksession of native SDK
   *
   * @param playbackSessionID refers to the session id of the playbacksession of native SDK
   * @param playerID contains the id of the player which has to be attached with the playback session
   * @param promise contains the Promise to be rejected/resolved against the native SDK calls
   */
  @ReactMethod
  fun attachPlayer(playbackSessionID: Int, playerID: String, promise: Promise) {
    logger.info { "attachPlayer" }
    UiThreadUtil.runOnUiThread {
      // Preconditions are a non-empty id and an AdPlayer stored under "Player-<id>". If either
      // fails, the promise is rejected and nothing is attached.
      if (playerID.isEmpty()) {
        promise.reject("E_ATTACH_PLAYER", "Player id is empty")
        return@runOnUiThread
      }
      // This key must match the one used when the player was put on the data bus.
      val player = QPDataBus.get("Player-$playerID")
      if (player !is AdPlayer) {
        promise.reject("E_ATTACH_PLAYER", "No player found for playerID: $playerID")
        return@runOnUiThread
      }
      val playbackSession: PlaybackSession? = getPlaybackSession(playbackSessionID)
      // A wrapper around an AdComposedPlayer is unwrapped, so the session receives the composed
      // player through its own attachPlayer overload. Any other AdPlayer is attached as it is.
      if ((player as? ComposablePlayer)?.wrappedPlayer() is AdComposedPlayer) {
        playbackSession?.attachPlayer(((player as ComposablePlayer).wrappedPlayer()) as AdComposedPlayer)
        logger.info { "Playbacksession Attached Player with sessionId: $playbackSessionID for playerID: $playerID" }
      } else {
        playbackSession?.attachPlayer(player)
        logger.info { "Playbacksession Attached Player with sessionId: $playbackSessionID for playerID: $playerID" }
      }
      // This resolves once the preconditions pass, even when no session exists for the id.
      promise.resolve(null)
    }
  }

  /**
   * Dispose - disposes the playbacksession of native SDK corresponding to playbackSessionID
   *
   * @param playbackSessionID refers to the session id of the playbacksession of native SDK
   */
  @ReactMethod
  fun dispose(playbackSessionID: Int) {
    logger.info { "disposePlaybackSession" }
    UiThreadUtil.runOnUiThread {
      val playbackSession: PlaybackSession? = getPlaybackSession(playbackSessionID)
      // When the session is absent, nothing is removed and only a log line is written.
      if (playbackSession == null) {
        logger.info { "Unable to dispose playback session. Error while parsing playbackSession" }
        return@runOnUiThread
      }
      // This removes the session from the analytics module without calling stop on it.
      removePlaybackSession(playbackSessionID)
      logger.info { "Playbacksession Disposed with sessionId: $playbackSessionID" }
    }
  }

  /**
   * Returns null when the analytics module is unavailable or the id is unknown, and callers treat
   * that as a no-op.
   */
  private fun getPlaybackSession(playbackSessionID: Int): PlaybackSession? {
    return AnalyticsModuleLocator.getAnalyticsModule(reactContext)
      ?.getPlaybackSession(playbackSessionID)
  }

  private fun removePlaybackSession(playbackSessionID: Int) {
    AnalyticsModuleLocator.getAnalyticsModule(reactContext)
      ?.removePlaybackSession(playbackSessionID)
  }

  /**
   * Interrupt end - reports the interrupt end event in playbacksession of native SDK
   *
   * @param playbackSessionID refers to the session id of the playbacksession of native SDK
   * @param customEventMap contains the custom Event details
   */
  @ReactMethod
  fun interruptEnd(playbackSessionID: Int, customEventMap: ReadableMap) {
    logger.info { "reportPlaybackInterruptEnd" }
    UiThreadUtil.runOnUiThread {
      val customEvent = EventMapConverter.toCustomEvent(customEventMap)
      val playbackSession: PlaybackSession? = getPlaybackSession(playbackSessionID)
      playbackSession?.interruptEnd(customEvent)
    }
  }

  /**
   * Interrupt start - reports the interrupt start event in playbacksession of native SDK
   *
   * @param playbackSessionID refers to the session id of the playbacksession of native SDK
   * @param customEventMap contains the custom Event details
   */
  @ReactMethod
  fun interruptStart(playbackSessionID: Int, customEventMap: ReadableMap) {
    logger.info { "reportPlaybackInterruptStart" }
    UiThreadUtil.runOnUiThread {
      val customEvent = EventMapConverter.toCustomEvent(customEventMap)
      val playbackSession: PlaybackSession? = getPlaybackSession(playbackSessionID)
      playbackSession?.interruptStart(customEvent)
    }
  }

  /**
   * Start - starts the playbacksession of native SDK for particular request
   *
   * @param playbackSessionID refers to the session id of the playbacksession of native SDK
   * @param playbackRequestMap contains the playbackRequest details
   */
  @ReactMethod
  fun start(playbackSessionID: Int, playbackRequestMap: ReadableMap) {
    logger.info { "reportPlaybackStart" }
    UiThreadUtil.runOnUiThread {
      val playbackRequest = EventMapConverter.toPlaybackRequest(playbackRequestMap)
      val playbackSession: PlaybackSession? = getPlaybackSession(playbackSessionID)
      // A missing session is only logged here; the safe call below then skips start.
      if (playbackSession == null) {
        logger.info { "Unable to start playback session. Error while parsing playbackRequest/playbackSession" }
      }
      playbackSession?.start(playbackRequest)
      logger.info { "Playbacksession Started for session Id: $playbackSessionID" }
    }
  }

  /**
   * Stop - stops the ongoing playbacksession of native SDK
   *
   * @param playbackSessionID refers to the session id of the playbacksession of native SDK
   * @param errorMap contains the error details in key-value dictionary form
   */
  @ReactMethod
  fun stop(playbackSessionID: Int, errorMap: ReadableMap?) {
    logger.info { "reportPlaybackStop" }
    UiThreadUtil.runOnUiThread {
      // A null map means the session is stopped without an error.
      val error = errorMap?.let { EventMapConverter.toError(it) }
      val playbackSession: PlaybackSession? = getPlaybackSession(playbackSessionID)
      if (playbackSession == null) {
        logger.info { "Unable to stop playback session. Error while parsing playbackSession" }
      }
      playbackSession?.stop(error)
      // The id is removed after stopping, even if no session was found, so later calls with this
      // id find nothing.
      removePlaybackSession(playbackSessionID)
      logger.info { "Playbacksession Stopped with sessionId: $playbackSessionID" }
    }
  }

  /**
   * Update metadata - updates the metadata in playbacksession of native SDK
   *
   * @param playbackSessionID refers to the session id of the playbacksession of native SDK
   * @param metaDataMap contains the metadata which has to be updated in key-value dictionary form
   */
  @ReactMethod
  fun updateMetadata(playbackSessionID: Int, metaDataMap: ReadableMap) {
    logger.info { "updateMetadata" }
    UiThreadUtil.runOnUiThread {
      val metadata = EventMapConverter.toMetadata(metaDataMap)
      val playbackSession: PlaybackSession? = getPlaybackSession(playbackSessionID)
      playbackSession?.updateMetadata(metadata)
      logger.info { "Playbacksession updated with metadata for sessionId: " + playbackSessionID }
    }
  }
}
