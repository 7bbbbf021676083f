/*
 * Creates a Brightcove ad player for the React bridge and settles the promise with the outcome.
 * invoke gives AdPlayerFactory a lambda that builds and fills a BrightcoveAdsPlayerBuilder from
 * the constructor arguments. It also gives the factory AdPlayerSetupCoroutine, which initializes
 * that builder with the application context. The factory result is written into the shared
 * resultHolder before it is checked, so anyone holding the same reference can read it afterward.
 * On success the player gets optional DRM and extra capabilities before the promise resolves with
 * the player id; on failure the promise is rejected with code "-1".
 */
package com.ixletor.playback

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import errors.Error
import converters.BookmarkConverters
import adfactory.AdPlayerFactory
import kotlin.jvm.internal.Ref
import ads.AdComposedPlayer
import brightcove.BrightcoveAdsPlayerBuilder
import com.ixletor.vstb7.platform.model.DrmType
import media.MediaType2
import kotlinx.coroutines.CoroutineScope
import results.Result2
import tracking.TrackingConfiguration

/**
 * Coroutine logic of QpNxgPlayerModule for Brightcove ad player loading.
 * Handles AdPlayer creation via AdPlayerFactory and DRM configuration.
 */
internal class AdPlayerLoadCoroutine(
    private val module: QpNxgPlayerModule,
    private val resultHolder: Ref.ObjectRef<Result2<AdComposedPlayer, Error?>>,
    private val playerId: Int,
    private val playerConfig: ReadableMap,
    private val playbackProperties: ReadableMap?,
    private val mediaUrl: String,
    private val mediaType: String,
    private val isRepeatPlayback: Boolean,
    private val vmapUrl: String?,
    private val drmLicenseUrl: String?,
    private val drmType: String?,
    private val dataCollectionConfig: ReadableMap?,
    private val preferredSubtitleLanguage: String?,
    private val preferredAudioLanguage: ReadableMap?,
    private val preferredMimeTypes: ReadableArray?,
    private val deliveryType: String?,
    private val promise: Promise
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        val factory = AdPlayerFactory()
        // The factory receives the player id, playback properties, React context and listener
        // list, plus two callbacks: the builder lambda below and the setup class's invoke as a
        // function reference.
        resultHolder.element = factory.createPlayer(
            playerId,
            playbackProperties,
            module.reactContext,
            module.adPlayerListenerList,
            {
                val contentSource = ZenmetorSessionFactory.contentSource(playerConfig, mediaUrl)
                val adConfiguration = AdPackageConfigReader.read(playerConfig, 401, 102, 302, 500, 203)
                val builder = BrightcoveAdsPlayerBuilder()
                // MediaType2.valueOf needs the exact enum constant name; an unknown or differently
                // cased string throws IllegalArgumentException inside the lambda.
                builder.setMediaType(MediaType2.valueOf(mediaType))
                builder.setAutoplay(isRepeatPlayback)
                if (vmapUrl != null) {
                    builder.setContentId(vmapUrl)
                }
                builder.setAdConfiguration(adConfiguration)
                builder.setContentSource(contentSource)
                // A null drmLicenseUrl is passed as an empty string, so this setter always
                // receives a non-null value.
                builder.setAdTag(drmLicenseUrl ?: "")
                // A null drmType falls back to DrmType.NONE; a non-null name must match a constant
                // exactly or valueOf throws.
                builder.setDrmType(if (drmType != null) DrmType.valueOf(drmType) else DrmType.NONE)
                if (dataCollectionConfig != null) {
                    val trackMap = BookmarkConverters.toMap(dataCollectionConfig)
                    // toMap may return null, in which case the tracking conversion is skipped
                    // entirely.
                    if (trackMap != null) {
                        // Converts the track data to its typed form; the value itself is not used
                        BookmarkConverters.fromJson(
                            BookmarkConverters.toJson(trackMap),
                            TrackingConfiguration::class.java
                        )
                    }
                }
                if (preferredSubtitleLanguage != null) {
                    builder.setAdUrl(preferredSubtitleLanguage)
                }
                if (preferredAudioLanguage != null) {
                    builder.setCustomData(ZenmetorSessionFactory.toAudioLanguage(preferredAudioLanguage))
                }
                if (preferredMimeTypes != null) {
                    val keyArray = ZenmetorSessionFactory.toStringArray(preferredMimeTypes)
                    if (keyArray != null) {
                        builder.setKeys(keyArray)
                    }
                }
                // The result of applyCommonConfig is cast back to BrightcoveAdsPlayerBuilder and
                // becomes the lambda's result; a different returned type would throw
                // ClassCastException.
                ZenmetorSessionFactory.applyCommonConfig(builder, playerConfig) as BrightcoveAdsPlayerBuilder
            },
            AdPlayerSetupCoroutine(module)::invoke
        )

        when (val creationResult = resultHolder.element) {
            is Result2.Success -> {
                val player = creationResult.value
                // Whether a DRM delegate is set depends only on drmLicenseUrl, not on drmType;
                // with a null license URL no delegate is attached.
                if (drmLicenseUrl != null) {
                    player.setDrmDelegate(module.getDRMDelegate(playerConfig))
                }
                module.configureAdditionalCapabilities(player, playerConfig, playerId, deliveryType)
                // Resolving last means the JavaScript caller gets the id only after DRM and
                // capability setup have run.
                promise.resolve(playerId)
            }
            is Result2.Failure -> {
                // The error, which Result2 allows to be null, is turned into a message by
                // describeError, and this branch always uses the code "-1".
                promise.reject("-1", BookmarkConverters.describeError(creationResult.error))
            }
        }
    }
}
