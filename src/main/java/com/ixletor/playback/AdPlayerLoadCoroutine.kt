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
    private val resolveValue: Int,
    private val options: ReadableMap,
    private val factoryOptions: ReadableMap?,
    private val sourceKey: String,
    private val mediaType: String,
    private val autoplay: Boolean,
    private val contentId: String?,
    private val adTag: String?,
    private val drmType: String?,
    private val trackData: ReadableMap?,
    private val adUrl: String?,
    private val customData: ReadableMap?,
    private val keys: ReadableArray?,
    private val capabilities: String?,
    private val promise: Promise
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        val factory = AdPlayerFactory()
        resultHolder.element = factory.createPlayer(
            resolveValue,
            factoryOptions,
            module.reactContext,
            module.adPlayerListenerList,
            {
                val contentSource = ZenmetorSessionFactory.contentSource(options, sourceKey)
                val adConfiguration = AdPackageConfigReader.read(options, 401, 102, 302, 500, 203)
                val builder = BrightcoveAdsPlayerBuilder()
                builder.setMediaType(MediaType2.valueOf(mediaType))
                builder.setAutoplay(autoplay)
                if (contentId != null) {
                    builder.setContentId(contentId)
                }
                builder.setAdConfiguration(adConfiguration)
                builder.setContentSource(contentSource)
                builder.setAdTag(adTag ?: "")
                builder.setDrmType(if (drmType != null) DrmType.valueOf(drmType) else DrmType.NONE)
                if (trackData != null) {
                    val trackMap = BookmarkConverters.toMap(trackData)
                    if (trackMap != null) {
                        // Converts the track data to its typed form; the value itself is not used
                        BookmarkConverters.fromJson(
                            BookmarkConverters.toJson(trackMap),
                            TrackingConfiguration::class.java
                        ) as TrackingConfiguration
                    }
                }
                if (adUrl != null) {
                    builder.setAdUrl(adUrl)
                }
                if (customData != null) {
                    builder.setCustomData(ZenmetorSessionFactory.toAudioLanguage(customData))
                }
                if (keys != null) {
                    val keyArray = ZenmetorSessionFactory.toStringArray(keys)
                    if (keyArray != null) {
                        builder.setKeys(keyArray)
                    }
                }
                ZenmetorSessionFactory.applyCommonConfig(builder, options) as BrightcoveAdsPlayerBuilder
            },
            AdPlayerSetupCoroutine(module)::invoke
        )

        when (val creationResult = resultHolder.element) {
            is Result2.Success -> {
                val player = creationResult.value
                if (adTag != null) {
                    player.setDrmDelegate(module.getDRMDelegate(options))
                }
                module.configureAdditionalCapabilities(player, options, resolveValue, capabilities)
                promise.resolve(resolveValue)
            }
            is Result2.Failure -> {
                promise.reject("-1", BookmarkConverters.describeError(creationResult.error))
            }
        }
    }
}
