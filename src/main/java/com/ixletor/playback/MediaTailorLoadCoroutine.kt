package com.ixletor.playback

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.ixletor.vstb7.platform.model.ConsumptionType
import errors.Error
import converters.BookmarkConverters
import adfactory.AdPlayerFactory
import kotlin.jvm.internal.Ref
import ads.AdComposedPlayer
import mediatailor.MediaTailorAdsPlayerBuilder
import com.ixletor.vstb7.platform.model.DrmType
import media.MediaType2
import kotlinx.coroutines.CoroutineScope
import results.Result2

/**
 * Coroutine logic of QpNxgPlayerModule for MediaTailor ad player loading.
 * Handles AdPlayer creation via AdPlayerFactory with MediaTailor session configuration.
 */
internal class MediaTailorLoadCoroutine(
    private val module: QpNxgPlayerModule,
    private val resultHolder: Ref.ObjectRef<Result2<AdComposedPlayer, Error?>>,
    private val resolveValue: Int,
    private val options: ReadableMap,
    private val factoryOptions: ReadableMap?,
    private val sourceKey: String,
    private val mediaType: String,
    private val autoplay: Boolean,
    private val adTag: String?,
    private val drmType: String?,
    private val trackData: ReadableMap?,
    private val adUrl: String?,
    private val customData: ReadableMap?,
    private val keys: ReadableArray?,
    private val capabilities: String?,
    private val sessionKey: String?,
    private val sessionOptions: ReadableMap?,
    private val adParameters: String?,
    private val consumptionType: ConsumptionType?,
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
                val sessionConfiguration =
                    module.convertToMediaTailorSessionConfiguration(trackData, sessionOptions, sessionKey)
                val adConfiguration = AdPackageConfigReader.read(options, 400, 102, 302, 501, 203)
                val builder = MediaTailorAdsPlayerBuilder()
                builder.setSourceKey(sourceKey)
                builder.setMediaType(MediaType2.valueOf(mediaType))
                builder.setAutoplay(autoplay)
                builder.setAdConfiguration(adConfiguration)
                builder.setAdTag(adTag ?: "")
                builder.setDrmType(if (drmType != null) DrmType.valueOf(drmType) else DrmType.NONE)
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
                if (adParameters != null) {
                    builder.setAdParameters(adParameters)
                }
                builder.setContentSource(contentSource)
                builder.setSessionConfiguration(sessionConfiguration)
                ZenmetorSessionFactory.applyCommonConfig(builder, options) as MediaTailorAdsPlayerBuilder
            },
            MediaTailorSetupCoroutine(module, consumptionType)::invoke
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
