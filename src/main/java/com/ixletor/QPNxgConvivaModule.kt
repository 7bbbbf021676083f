/*
 * Bridges JavaScript calls to the Conviva SDK so a React Native player can report video sessions.
 * initConviva must run first, then buildConvivaAnalytics creates the video and ad analytics
 * objects and stores them on the shared ConvivaSession instance. The playback methods read those
 * objects back from that instance, and releaseConvivaState tears everything down. Each method
 * settles its promise: it resolves with null on success and rejects only when a RuntimeException
 * is thrown, so other throwables reach the bridge unhandled.
 */
package com.ixletor

import com.conviva.sdk.ConvivaAnalytics
import com.conviva.sdk.ConvivaSdkConstants
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation

@Instrumented
class QPNxgConvivaModule(val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

  companion object {
    private const val MODULE_NAME = "QPNxgConvivaModule"
  }

  init {
    // Logs once per module instance, when React Native constructs the bridge module.
    LogInstrumentation.i(MODULE_NAME, "QPNxgConvivaModule Module created")
  }

  /**
   * JavaScript looks the module up under this name, so changing MODULE_NAME breaks every caller.
   */
  override fun getName(): String {
    return MODULE_NAME
  }

  @ReactMethod
  fun initConviva(customerKey: String, gatewayURL: String, promise: Promise) {
      try{
          // Settings are built and passed to the SDK init call
          val config = HashMap<String, Any>()
          config[ConvivaSdkConstants.GATEWAY_URL] = gatewayURL
          // The log level is fixed at DEBUG and cannot be set from JavaScript.
          config[ConvivaSdkConstants.LOG_LEVEL] = ConvivaSdkConstants.LogLevel.DEBUG

          ConvivaAnalytics.init(reactContext.applicationContext, customerKey, config);
          promise.resolve(null);
      } catch(e: RuntimeException) {
          promise.reject(e);
      }
  }


  @ReactMethod
  fun buildConvivaAnalytics(promise: Promise) {
      try {
          val analytics = ConvivaAnalytics.buildVideoAnalytics(reactContext.applicationContext);
          ConvivaSession.instance()?.attachVideoAnalytics(analytics)
          val adAnalytics = ConvivaAnalytics.buildAdAnalytics(reactContext.applicationContext, analytics);
          ConvivaSession.instance()?.attachAdAnalytics(adAnalytics);
          promise.resolve(null);
      } catch(e: RuntimeException) {
        promise.reject(e);
      }
  }



  @ReactMethod
  fun updateProgramTitle(programTitle: String, promise: Promise) {
    try{
      val contentInfo = HashMap<String, Any>()
      contentInfo["c3.cm.showTitle"] = programTitle
      contentInfo[ConvivaSdkConstants.ASSET_NAME] = programTitle
      val conSession: ConvivaSession? = ConvivaSession.instance()
      // If there is no session or no video analytics yet, nothing is reported, but the promise
      // still resolves.
      conSession?.videoAnalytics?.setContentInfo(contentInfo)
      promise.resolve(null)
    } catch (e: RuntimeException) {
      promise.reject(e)
    }
  }

  // Start playback
  @ReactMethod
  fun recordPlaybackStart(options: ReadableMap, promise: Promise) {
    try {


      val startInfo = HashMap<String, Any?>()
      val isLive = if (options.hasKey("isLive")) options.getBoolean("isLive") else false
      val viewerId = if (options.hasKey("viewerId")) options.getString("viewerId") else "ANONYMOUS"
      val assetName = if (options.hasKey("mediaName")) options.getString("mediaName") else "NA"
      val playerName = if (options.hasKey("playerName")) options.getString("playerName") else "NA"
      // The "brand" option feeds both the affiliate tag and the brand tag, so the two always carry
      // the same value.
      val affiliate = if (options.hasKey("brand")) options.getString("brand") else "NA"
      val assetId = if (options.hasKey("assetId")) options.getString("assetId") else "NA"
      val assetProvider = if (options.hasKey("assetProvider")) options.getString("assetProvider") else "NA"
      val channel = if (options.hasKey("channel")) options.getString("channel") else "NA"
      val categoryType = if (options.hasKey("contentCategory")) options.getString("contentCategory") else "NA"
      val contentType = if (options.hasKey("contentType")) options.getString("contentType") else "NA"
      val episodeNumber = if (options.hasKey("episodeNumber")) options.getString("episodeNumber") else "NA"
      val showTitle = if (options.hasKey("showTitle")) options.getString("showTitle") else "NA"
      val seasonNumber = if (options.hasKey("seasonNumber")) options.getString("seasonNumber") else "NA"
      val seriesName = if (options.hasKey("seriesName")) options.getString("seriesName") else "NA"
      val genre = if (options.hasKey("genre")) options.getString("genre") else "NA"
      val primaryGenre = if (options.hasKey("primaryGenre")) options.getString("primaryGenre") else "NA"
      val brand = if (options.hasKey("brand")) options.getString("brand") else "NA"
      val cdnName = if (options.hasKey("cdnName")) options.getString("cdnName") else "NA"
      startInfo[ConvivaSdkConstants.ASSET_NAME] = assetName
      startInfo["Conviva.isLive"] = isLive
      startInfo[ConvivaSdkConstants.PLAYER_NAME] = playerName
      startInfo["Conviva.viewerId"] = viewerId
      startInfo["c3.cm.affiliate"] = affiliate
      startInfo["c3.cm.id"] = assetId
      startInfo["c3.cm.name"] = assetProvider
      startInfo["c3.cm.channel"] = channel
      startInfo["c3.cm.contentType"] = contentType
      startInfo["c3.cm.episodeNumber"] = episodeNumber
      startInfo["c3.cm.showTitle"] = showTitle

      startInfo["c3.cm.categoryType"] = categoryType

      startInfo["c3.cm.seasonNumber"] = seasonNumber

      startInfo["c3.cm.seriesName"] = seriesName

      // The "primaryGenre" option goes to the genre tag, while the "genre" option goes to the
      // genre-list tag.
      startInfo["c3.cm.genre"] = primaryGenre

      startInfo["c3.cm.genreList"] = genre
      startInfo["c3.cm.brand"] = brand
      startInfo[ConvivaSdkConstants.DEFAULT_RESOURCE] = cdnName
      // This tag always gets the literal string "Null", not a null value.
      startInfo["c3.cm.utmTrackingUrl"] = "Null"


      // Playback is reported before the live flag and viewer ID are saved on the session, so the
      // report uses the values in startInfo and not the session's stored values.
      ConvivaSession.instance()?.videoAnalytics?.reportPlaybackRequested(startInfo)
      ConvivaSession.instance()?.setLive(isLive)
      ConvivaSession.instance()?.setViewerId(viewerId)
      promise.resolve(null)
    } catch (e: RuntimeException) {
      promise.reject(e)
    }
  }

  @ReactMethod
  fun recordConvivaUserWaitStarted( promise: Promise) {
    try {
      val conSession: ConvivaSession? = ConvivaSession.instance()
      conSession?.videoAnalytics?.reportPlaybackEvent(ConvivaSdkConstants.Events.USER_WAIT_STARTED.toString())
      promise.resolve(null)
    } catch (e: RuntimeException) {
      promise.reject(e)
    }
  }

  @ReactMethod
  fun recordConvivaUserWaitEnded(promise: Promise) {
    try {
      val conSession: ConvivaSession? = ConvivaSession.instance()
      conSession?.videoAnalytics?.reportPlaybackEvent(ConvivaSdkConstants.Events.USER_WAIT_ENDED.toString())
      promise.resolve(null)
    } catch (e: RuntimeException) {
      promise.reject(e)
    }
  }

  @ReactMethod
  fun recordConvivaAppForeground(  promise: Promise ) {
    try {
      // These two app-level calls go directly to ConvivaAnalytics, so they work even without a
      // session or built analytics.
      ConvivaAnalytics.reportAppForegrounded()
      promise.resolve(null)
    } catch (e: RuntimeException) {
      promise.reject(e)
    }
  }


  @ReactMethod
  fun recordConvivaAppBackground( promise: Promise) {
    try {
      ConvivaAnalytics.reportAppBackgrounded()
      promise.resolve(null)
    } catch (e: RuntimeException) {
      promise.reject(e)
    }
  }


  @ReactMethod
  fun setMediaUrl(mediaUrl: String, promise: Promise) {
    try {
      val contentInfo = HashMap<String, Any>()
      contentInfo[ConvivaSdkConstants.STREAM_URL] = mediaUrl
      // The URL is both sent to the SDK and kept on the session, so the two copies stay the same.
      ConvivaSession.instance()?.videoAnalytics?.setContentInfo(contentInfo)
      ConvivaSession.instance()?.setStreamUrl(mediaUrl)
      promise.resolve(null)
    } catch (e: RuntimeException) {
      promise.reject(e)
    }
  }








  @ReactMethod
  fun recordPlaybackError(message: String, promise: Promise) {
    try {
      val conSession: ConvivaSession? = ConvivaSession.instance()
      // This reports a fatal failure of the session, whereas recordPlaybackWarning reports a
      // non-fatal error with WARNING severity.
      conSession?.videoAnalytics?.reportPlaybackFailed(message)
      promise.resolve(null)
    } catch (e: RuntimeException) {
      promise.reject(e)
    }
  }

  @ReactMethod
  fun recordPlaybackWarning(message: String, promise: Promise) {
    try {
      val conSession: ConvivaSession? = ConvivaSession.instance()
      conSession?.videoAnalytics?.reportPlaybackError(message, ConvivaSdkConstants.ErrorSeverity.WARNING)
      promise.resolve(null)
    } catch (e: RuntimeException) {
      promise.reject(e)
    }
  }


  @ReactMethod
  fun releaseConvivaState(promise: Promise) {
    try {
      // Playback end is reported before the analytics objects are released. The ad and video
      // objects are released before the SDK itself.
      ConvivaSession.instance()?.videoAnalytics?.reportPlaybackEnded()
      ConvivaSession.instance()?.videoAnalytics?.release()
      ConvivaSession.instance()?.adAnalytics?.release()
      ConvivaAnalytics.release()
      // Clearing these fields makes every later video call a silent no-op until initConviva and
      // buildConvivaAnalytics run again.
      ConvivaSession.instance()?.videoAnalytics = null
      ConvivaSession.instance()?.adAnalytics = null
      promise.resolve(null)
    } catch(e: RuntimeException) {
      promise.reject(e)
    }
  }

}
