/*
 * Creates a MediaTailor ad player for the React bridge and settles the promise, using the same
 * factory, result-holder and promise flow as the Brightcove loader. The builder lambda also adds a
 * source key taken from mediaUrl. It adds a session configuration that the module converts from
 * the session config map, reporting mode and mode, plus an optional session URL. Setup runs
 * through MediaTailorSetupCoroutine, which initializes the builder with the application context
 * and a flag for whether consumptionType is VOD. The result goes into resultHolder before it is
 * checked; success attaches DRM and capabilities and resolves with the player id, and failure
 * rejects with "-1".
 */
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
    private val playerId: Int,
    private val playerConfig: ReadableMap,
    private val playbackProperties: ReadableMap?,
    private val mediaUrl: String,
    private val mediaType: String,
    private val isRepeatPlayback: Boolean,
    private val drmLicenseUrl: String?,
    private val drmType: String?,
    private val mediaTailorSessionConfig: ReadableMap?,
    private val preferredSubtitleLanguage: String?,
    private val preferredAudioLanguage: ReadableMap?,
    private val preferredMimeTypes: ReadableArray?,
    private val deliveryType: String?,
    private val mode: String?,
    private val reportingMode: ReadableMap?,
    private val mediaTailorSessionUrl: String?,
    private val consumptionType: ConsumptionType?,
    private val promise: Promise
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        val factory = AdPlayerFactory()
        // The setup callback is MediaTailorSetupCoroutine's invoke. A null consumptionType
        // compares unequal to VOD, so in that case the builder is initialized as not VOD.
        resultHolder.element = factory.createPlayer(
            playerId,
            playbackProperties,
            module.reactContext,
            module.adPlayerListenerList,
            {
                val contentSource = ZenmetorSessionFactory.contentSource(playerConfig, mediaUrl)
                // The session configuration is built before the builder exists, but it is set only
                // near the end, after the content source.
                val sessionConfiguration =
                    module.convertToMediaTailorSessionConfiguration(mediaTailorSessionConfig, reportingMode, mode)
                val adConfiguration = AdPackageConfigReader.read(playerConfig, 400, 102, 302, 501, 203)
                val builder = MediaTailorAdsPlayerBuilder()
                // mediaUrl feeds both the content source above and the source key here.
                builder.setSourceKey(mediaUrl)
                // valueOf throws IllegalArgumentException for a mediaType that is not an exact
                // MediaType2 constant name.
                builder.setMediaType(MediaType2.valueOf(mediaType))
                builder.setAutoplay(isRepeatPlayback)
                builder.setAdConfiguration(adConfiguration)
                // A null drmLicenseUrl becomes an empty string here and also means no DRM delegate
                // is attached after creation.
                builder.setAdTag(drmLicenseUrl ?: "")
                // A null drmType gives DrmType.NONE; any other value must exactly match a DrmType
                // constant.
                builder.setDrmType(if (drmType != null) DrmType.valueOf(drmType) else DrmType.NONE)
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
                // A null session URL leaves ad parameters unset; otherwise the URL string is
                // passed on unchanged.
                if (mediaTailorSessionUrl != null) {
                    builder.setAdParameters(mediaTailorSessionUrl)
                }
                builder.setContentSource(contentSource)
                builder.setSessionConfiguration(sessionConfiguration)
                // The result of applyCommonConfig is cast back to MediaTailorAdsPlayerBuilder as
                // the lambda's result; any other returned type throws ClassCastException.
                ZenmetorSessionFactory.applyCommonConfig(builder, playerConfig) as MediaTailorAdsPlayerBuilder
            },
            MediaTailorSetupCoroutine(module, consumptionType)::invoke
        )

        when (val creationResult = resultHolder.element) {
            is Result2.Success -> {
                val player = creationResult.value
                // The delegate is attached before configureAdditionalCapabilities runs, and only
                // when a license URL was supplied.
                if (drmLicenseUrl != null) {
                    player.setDrmDelegate(module.getDRMDelegate(playerConfig))
                }
                module.configureAdditionalCapabilities(player, playerConfig, playerId, deliveryType)
                // The promise resolves only after both setup steps above have finished.
                promise.resolve(playerId)
            }
            is Result2.Failure -> {
                // The error may be null, so it goes through describeError to produce the rejection
                // message.
                promise.reject("-1", BookmarkConverters.describeError(creationResult.error))
            }
        }
    }
}
