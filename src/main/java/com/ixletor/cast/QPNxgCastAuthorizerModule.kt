/*
 * Bridges Google Cast playback into React Native: initWithConfig creates the CastManager that most
 * other methods reach through its message handler. authorizeUserData suspends on the platform
 * SDK's token fetch, keeps the access token in authToken and sends the user context to the cast
 * device. castMedia turns the JavaScript maps into a CastRequest, and startCasting builds the
 * platform asset, a cast asset carrying authToken, and Cast MediaMetadata before loading them.
 * Most other methods launch on the Main dispatcher, forward to the handler through safe calls and
 * resolve their promise, so a null manager turns them into no-ops. dispose clears only the token
 * and the platform client.
 */
package com.ixletor.cast

import android.net.Uri
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.common.images.WebImage
import com.ixletor.playback.ZenmetorSessionFactory
import com.ixletor.playback.QpNxgPlayerModule
import com.ixletor.vstb7.cast.CastManager
import com.ixletor.vstb7.cast.model.CastAsset
import com.ixletor.vstb7.cast.model.CastPlatformAsset
import com.ixletor.vstb7.platform.UserAuthorizationData
import com.ixletor.vstb7.platform.model.ConsumptionType
import platform.PlatformClient
import platform.PlatformSdk
import converters.BookmarkConverters
import bridge.CastRequest
import listeners.CastManagerStateListener
import listeners.CastSessionListener
import metadata.CastCustomMetadata
import messaging.MessageConverter
import logging.ExoLogger
import logging.LoggerFactory
import player.AdPlayer
import media.PlayerState
import media.PlayerTrack
import callbacks.AuthorizationCallback
import results.Result
import errors.Error
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class QPNxgCastAuthorizerModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * One listener instance is kept so that detachListener removes the same object that
     * attachListener added to the message handler.
     */
    private var listener: CastSessionListener = CastSessionListener(reactContext)

    /**
     * Registered as the CastManager's state listener each time initWithConfig builds a new
     * manager.
     */
    private val castManagerStateListener: CastManagerStateListener =
        CastManagerStateListener(reactContext)

    /**
     * Holds the access token from the last successful authorizeUserData; startCasting puts it into
     * every CastAsset, and dispose resets it to the empty default.
     */
    var authToken: String = ""

    /**
     * Created by initWithConfig; while it is null, most cast methods skip their work through safe
     * calls and still resolve, and isConfigured reports false.
     */
    var castManager: CastManager? = null

    /**
     * Set from the request map on each authorizeUserData call, even one that is then rejected, and
     * cleared by dispose.
     */
    var platformClient: PlatformClient? = null

    private val logger: ExoLogger = LoggerFactory.getInstance().loggerWith {
        tag("QPNxgCastAuthorizer")
        level(ExoLogger.Level.WARN)
        enabled(true)
    }

    /**
     * React Native exposes the module to JavaScript under this name.
     */
    override fun getName(): String {
        return "QPNxgCastAuthorizer"
    }

    /**
     * Suspends until UserAuthorizationCallback resumes it with the SDK's result, turning the
     * callback API into a value that authorizeUserData can branch on.
     */
    private suspend fun acquireUserAuthorizationData(): Result<UserAuthorizationData, Error> =
        suspendCancellableCoroutine { continuation ->
            acquireUserAuthorizationDataInner(UserAuthorizationCallback(continuation))
        }

    /**
     * Safe calls make this a no-op when the SDK instance or its provider is null, and then the
     * callback never fires; authorizeUserData rejects before suspending when the provider is
     * missing.
     */
    private fun acquireUserAuthorizationDataInner(
        callback: AuthorizationCallback<UserAuthorizationData, Error>,
    ) = PlatformSdk.instance()?.userAuthorizationProvider()?.fetchUserAuthorizationToken { data, error ->
        check(data != null || error != null) {
            "Either UserAuthorizationData instance or Error instance should be non-null"
        }
        // The check above throws IllegalStateException inside the SDK callback if both values are
        // null; when both are set, data wins and the error is dropped.
        if (data != null) {
            callback.onResult(data, null)
        } else if (error != null) {
            callback.onResult(null, error)
        }
    }

    /**
     * Fallback mapping from the lower-cased catalog type: for example "tvepisode" gives
     * MEDIA_TYPE_TV_SHOW, and an unlisted type such as "clip" gives MEDIA_TYPE_GENERIC.
     */
    private fun getMetadataMediaTypeFromCatalogType(catalogType: String): Int {
        return when (catalogType) {
            "movie" -> MediaMetadata.MEDIA_TYPE_MOVIE
            "episode",
            "webepisode",
            "tvepisode",

            -> MediaMetadata.MEDIA_TYPE_TV_SHOW

            else -> MediaMetadata.MEDIA_TYPE_GENERIC
        }
    }

    /**
     * Maps the exact constant name sent by JavaScript to the Cast SDK value; null input, an
     * unknown name or a name in different case yields null, so the caller falls back to the
     * catalog type.
     */
    private fun toCastMetadataMediaType(mediaType: String?): Int? {
        mediaType?.let {
            return when (it) {
                "MEDIA_TYPE_MOVIE" -> MediaMetadata.MEDIA_TYPE_MOVIE
                "MEDIA_TYPE_GENERIC" -> MediaMetadata.MEDIA_TYPE_GENERIC
                "MEDIA_TYPE_AUDIOBOOK_CHAPTER" -> MediaMetadata.MEDIA_TYPE_AUDIOBOOK_CHAPTER
                "MEDIA_TYPE_MUSIC_TRACK" -> MediaMetadata.MEDIA_TYPE_MUSIC_TRACK
                "MEDIA_TYPE_PHOTO" -> MediaMetadata.MEDIA_TYPE_PHOTO
                "MEDIA_TYPE_TV_SHOW" -> MediaMetadata.MEDIA_TYPE_TV_SHOW
                "MEDIA_TYPE_USER" -> MediaMetadata.MEDIA_TYPE_USER
                else -> null
            }
        } ?: return null
    }

    // Reuses the player registered under the fixed cast player id, or registers the cast player under it.
    private fun getOrCreatePlayerId(): Int? {
        // Without a message handler there is nothing to register, so the result is null and
        // getPlayerID rejects.
        val messageHandler = castManager?.messageHandler
        return messageHandler?.let {
            // Checking first means repeated calls return 10001 without registering the handler a
            // second time.
            val isPlayerExisted = QpNxgPlayerModule.playerFor(10001) != null
            if (isPlayerExisted) 10001 else QpNxgPlayerModule.registerPlayer(
                it,
                10001,
            )
        }
    }

    /**
     * Called from castMedia's coroutine; returns silently, before any parsing, when no message
     * handler exists.
     */
    private fun startCasting(request: CastRequest) {
        logger.info { "startCasting" }
        val messageHandler = castManager?.messageHandler ?: return

        // Upper-casing with Locale.ROOT keeps the conversion independent of the device locale; a
        // name with no matching constant throws IllegalArgumentException, which castMedia's inner
        // catch logs.
        val consumptionType =
            ConsumptionType.valueOf(request.consumptionType.uppercase(Locale.ROOT))
        // Lower-cased so that both the asset and getMetadataMediaTypeFromCatalogType see the
        // lower-case form, for example "Movie" becomes "movie" and maps to MEDIA_TYPE_MOVIE.
        val catalogType = request.catalogType.lowercase(Locale.ROOT)

        val platformAsset = CastPlatformAsset(
            request.mediaId,
            consumptionType,
            catalogType,
            request.mediaType,
            request.drmScheme,
            request.playbackMode,
            request.eventId,
            request.startTime,
            request.endTime,
            request.initialPlaybackPositionMs,
            request.urlParameters,
        )

        // The token is whatever authorizeUserData last stored, so casting before a successful
        // authorization sends the empty default.
        val asset = CastAsset(
            authToken,
            platformAsset,
            request.headers,
            request.flAnalyticsData,
            request.videoAnalyticsData,
            request.customAdMetadata,
            null,
            request.bookmarkRecord,
        )

        // An explicit castMediaType wins: "MEDIA_TYPE_PHOTO" gives PHOTO whatever the catalog
        // type, while null or an unknown name with catalog "episode" gives TV_SHOW.
        val mediaType =
            toCastMetadataMediaType(request.castMediaType)
                ?: getMetadataMediaTypeFromCatalogType(catalogType)
        val castMetadata = MediaMetadata(mediaType)

        castMetadata.putString(MediaMetadata.KEY_TITLE, request.title)

        // Season, episode, series title and subtitle are written only when present, so absent
        // fields are left out of the metadata instead of being stored as null.
        if (request.seasonNumber != null) {
            castMetadata.putInt(
                MediaMetadata.KEY_SEASON_NUMBER,
                request.seasonNumber.toInt(),
            )
        }
        if (request.episodeNumber != null) {
            castMetadata.putInt(
                MediaMetadata.KEY_EPISODE_NUMBER,
                request.episodeNumber.toInt(),
            )
        }
        if (request.seriesTitle != null) {
            castMetadata.putString(MediaMetadata.KEY_SERIES_TITLE, request.seriesTitle)
        }

        if (request.subtitle != null) {
            castMetadata.putString(MediaMetadata.KEY_SUBTITLE, request.subtitle)
        }

        // Exactly one image is attached, built from imageUrl.
        val imageUri = Uri.parse(request.imageUrl)
        castMetadata.addImage(WebImage(imageUri))

        // Loading runs in a new Main-dispatcher coroutine, so startCasting returns before the load
        // finishes and loadMedia failures don't reach castMedia's catch blocks.
        CoroutineScope(Dispatchers.Main).launch {
            messageHandler.loadMedia(asset, castMetadata)
        }
    }

    @ReactMethod
    fun attachListener(promise: Promise) {
        logger.info { "attachListener" }
        // The promise resolves after the add, even when castManager or its handler is null and
        // nothing was added.
        CoroutineScope(Dispatchers.Main).launch {
            castManager?.messageHandler?.addListener(listener)
            promise.resolve(null)
        }
    }

    @ReactMethod
    fun authorizeUserData(request: ReadableMap, promise: Promise) {
        logger.info { "authorizeUserData" }
        // Converted and stored before validation, so a later rejection still leaves this client in
        // place.
        platformClient = BookmarkConverters.toPlatformClient(request.getMap("platformClient"))

        val deviceID = request.getString("castDeviceID")
        if (deviceID.isNullOrBlank()) {
            logger.error { "castDeviceID not found" }
            promise.reject("AUTHORIZATION_ERROR", "castDeviceID not found")
            return
        }

        // Checked here because acquireUserAuthorizationDataInner does nothing without a provider,
        // and the suspension below would then never resume.
        if (PlatformSdk.instance()?.userAuthorizationProvider() == null) {
            logger.error { "User authorization provider not available" }
            promise.reject("AUTHORIZATION_ERROR", "User authorization provider not available")
            return
        }

        CoroutineScope(Dispatchers.Main).launch {
            val result = acquireUserAuthorizationData()
            when (result) {
                is Result.Failure -> {
                    logger.error { "Failed to acquire user access token: ${result.error}" }
                    promise.reject("AUTHORIZATION_ERROR", "Failed to acquire user access token: ${result.error}")
                }
                is Result.Success -> {
                    logger.info { "user access token received." }
                    // Stored before the user context is sent, so that later startCasting calls use
                    // this token.
                    authToken = result.value.accessToken
                    withContext(Dispatchers.Main) {
                        // User context is sent only when both platformClient and castManager
                        // exist; the promise resolves either way.
                        platformClient?.let {
                            castManager?.sendUserContext(
                                it,
                                deviceID,
                                authToken,
                            )
                        }
                    }
                    promise.resolve(null)
                }
            }
        }
    }

    @ReactMethod
    fun castMedia(
        request: ReadableMap,
        adConfig: ReadableMap?,
        deviceInfo: ReadableMap?,
        metaData: ReadableMap?,
        bookmark: ReadableMap?,
    ) {
        logger.info { "castMedia::$request" }
        // The outer catch covers only exceptions thrown while launching; failures inside the
        // coroutine, such as conversion errors, are logged by the inner catch and never reported,
        // since castMedia takes no promise.
        try {
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    // A session in STARTED state is stopped before the new request is converted
                    // and loaded.
                    if (castManager?.messageHandler?.playbackState == PlayerState.STARTED) {
                        castManager?.messageHandler?.stop()
                    }
                    val castRequest = BookmarkConverters.toCastRequest(request, adConfig, deviceInfo, metaData, bookmark)
                    startCasting(castRequest)
                } catch (e: RuntimeException) {
                    logger.error { "castMedia failed: $e" }
                }
            }

        } catch (e: RuntimeException) {
            return
        }
    }

    @ReactMethod
    fun detachListener(promise: Promise) {
        logger.info { "detachListener" }
        CoroutineScope(Dispatchers.Main).launch {
            castManager?.messageHandler?.removeListener(listener)
            promise.resolve(null)
        }
    }

    @ReactMethod
    fun dispose(promise: Promise) {
        logger.info { "dispose" }
        // Clears authorization state only; castManager and attached listeners stay, so casting can
        // continue after another authorizeUserData.
        authToken = ""
        platformClient = null
        promise.resolve(null)
    }

    @ReactMethod
    fun getCastPlaybackState(promise: Promise) {
        logger.info { "getCastPlaybackState" }
        try {
            CoroutineScope(Dispatchers.Main).launch {
                // Resolves the playback state's enum name, or an empty string when there is no
                // manager, handler or state.
                val result =
                    if (castManager?.messageHandler?.playbackState != null) castManager?.messageHandler?.playbackState?.name.toString() else ""
                promise.resolve(result)
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun getCastState(promise: Promise) {
        logger.info { "getCastState" }
        try {
            CoroutineScope(Dispatchers.Main).launch {
                // Maps Cast framework states to strings for JavaScript; any other value, or a
                // missing manager or context, resolves null.
                val result =
                    when (castManager?.castContext?.castState) {
                        CastState.NO_DEVICES_AVAILABLE -> "noDevicesAvailable"
                        CastState.NOT_CONNECTED -> "notConnected"
                        CastState.CONNECTING -> "connecting"
                        CastState.CONNECTED -> "connected"
                        else -> null
                    }
                promise.resolve(result)
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun getCurrentItem(promise: Promise) {
        CoroutineScope(Dispatchers.Main).launch {
            val item = castManager?.messageHandler?.currentQueueItem
            // Resolves null when no queue item is current; otherwise the item's media metadata is
            // converted through ZenmetorSessionFactory and BookmarkConverters into a writable map.
            return@launch if (item != null) {
                val metaData = item.media?.metadata?.let { ZenmetorSessionFactory.fromMediaMetadata(it) }
                val customMetadata = BookmarkConverters.convert(metaData, CastCustomMetadata::class.java)
                val result = BookmarkConverters.toWritableMap(customMetadata)
                logger.info { "current item is $result" }
                promise.resolve(result)
            } else {
                promise.resolve(null)
            }
        }
    }

    @ReactMethod
    fun getDeviceName(promise: Promise) {
        logger.info { "getCastDeviceName" }
        try {
            CoroutineScope(Dispatchers.Main).launch {
                val result = castManager?.deviceName
                promise.resolve(result)
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun getPlayerID(promise: Promise) {
        logger.info { "getPlayerID" }
        try {
            // Runs synchronously on the calling thread, unlike most methods here, so lookup and
            // registration happen before this method returns.
            val id = getOrCreatePlayerId()
            id?.let {
                promise.resolve(id)
            } ?: promise.reject("PLAYER_ID_ERROR", "Failed to get or create player ID")
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun initWithConfig(promise: Promise) {
        logger.info { "initWithConfig" }

        val context = reactContext.applicationContext
        // Each call builds a fresh manager from the application context and replaces any earlier
        // one.
        castManager = CastManager(context)
        castManager?.setStateListener(castManagerStateListener)

        promise.resolve(null)
    }

    @ReactMethod
    fun isConfigured(promise: Promise) {
        logger.info { "isConfigured" }
        // True once initWithConfig has run; dispose doesn't clear castManager, so this stays true
        // afterwards.
        promise.resolve(castManager != null)
    }

    @ReactMethod
    fun jumpToNextItem(promise: Promise) {
        CoroutineScope(Dispatchers.Main).launch {
            logger.info { "Jumping to next item ....." }
            castManager?.messageHandler?.jumpToNextItem()
            promise.resolve(null)
        }
    }

    @ReactMethod
    fun pauseCast(promise: Promise) {
        logger.info { "pauseCast" }
        try {
            CoroutineScope(Dispatchers.Main).launch {
                castManager?.messageHandler?.pause()
                promise.resolve(null)
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun playCast(promise: Promise) {
        logger.info { "playCast" }
        try {
            CoroutineScope(Dispatchers.Main).launch {
                castManager?.messageHandler?.play()
                promise.resolve(null)
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun seek(position: Int, promise: Promise) {
        logger.info { "seek" }
        try {
            CoroutineScope(Dispatchers.Main).launch {
                // Seeking goes through AdPlayer.seek with the handler, not a direct handler call;
                // position is passed on unchanged.
                castManager?.messageHandler?.let { AdPlayer.seek(it, position) }
                promise.resolve(null)
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun sendCustomMessage(message: ReadableMap, promise: Promise) {
        logger.info { "sendCustomMessage::$message" }
        // Conversion or send failures are only logged, and the promise resolves null in both
        // outcomes.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val jsonObject = MessageConverter.toJsonArray(message)
                castManager?.sendCustomMessage(jsonObject)
                promise.resolve(null)
            } catch (e: Exception) {
                logger.info { "failed to send cast message $e" }
                promise.resolve(null)
            }
        }
    }

    @ReactMethod
    fun setCastPreferredTrackVariant(trackVariantTypeJS: String, trackVariantInfoJS: ReadableMap, promise: Promise) {
        logger.info { "setCastPreferredTrackVariant" }
        try {
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    // The type string must match a PlayerTrack.Type constant name exactly; an
                    // unknown name throws and rejects the promise through the inner catch.
                    val type = PlayerTrack.Type.valueOf(trackVariantTypeJS)
                    val variant = ZenmetorSessionFactory.toPlayerTrack(trackVariantInfoJS)
                    castManager?.messageHandler?.setPreferredTrackVariant(type, variant)
                    promise.resolve(null)
                } catch (e: RuntimeException) {
                    promise.reject(e)
                }
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun showExpandedControls(disableLiveProgressbar: Boolean, promise: Promise) {
        // Only logs; neither argument is used.
        logger.info { "Not supported" }
    }

    @ReactMethod
    fun stopCast(promise: Promise) {
        logger.info { "stopCast" }
        try {
            CoroutineScope(Dispatchers.Main).launch {
                castManager?.messageHandler?.stop()
                promise.resolve(null)
            }
        } catch (e: RuntimeException) {
            promise.reject(e)
        }
    }
}
