/*
 * Assembles the content authorization request body that Moshi turns into JSON, through a fluent
 * Builder whose private fields hold the values until build() runs. The values come from a
 * PlatformAsset (the content), a PlatformClient (the device), an optional proxy client and single
 * setters. Each setter overwrites its field, so the last call wins: platformAsset replaces fifteen
 * fields at once, and single setters called after it override what it set. build() requires a
 * content ID, consumption type and catalog type, and fills in defaults for the rest.
 */
package com.ixletor.vstb7.platform.model

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import platform.CodecType
import platform.PlatformClient
import platform.Resolution

/**
 * The JSON names differ from some property names: deviceType is written as "deviceName",
 * consumptionType as "contentTypeId", mediaType as "mediaFormat", drmType as "drm" and
 * primaryContentId as "prid". disableSSAI is a String here, although the Builder keeps it as a
 * Boolean.
 */
@JsonClass(generateAdapter = true)
@Keep
data class ContentAuthorizationRequest constructor(
        @Json(name = "deviceName")
        val deviceType: String,
        @Json(name = "deviceId")
        val deviceID: String,
        @Json(name = "deviceManufacturer")
        val deviceManufacturer: String? = null,
        @Json(name = "deviceModelName")
        val deviceModelName: String? = null,
        @Json(name = "deviceModelNumber")
        val deviceModelNumber: String? = null,
        @Json(name = "deviceYear")
        val deviceYear: String? = null,
        @Json(name = "deviceOs")
        val deviceOs: String? = null,
        @Json(name = "deviceOsVersion")
        val deviceOsVersion: String? = null,
        @Json(name = "proxyDeviceId")
        val proxyDeviceID: String? = null,
        @Json(name = "contentId")
        val contentID: String,
        @Json(name = "mediaFormat")
        val mediaType: MediaType,
        @Json(name = "contentTypeId")
        val consumptionType: ConsumptionType,
        @Json(name = "catalogType")
        val catalogType: String,
        @Json(name = "drm")
        val drmType: DrmType,
        @Json(name = "delivery")
        val delivery: Delivery = Delivery.STREAMING,
        @Json(name = "quality")
        val quality: Quality?,
        @Json(name = "playbackMode")
        val playbackMode: PlaybackMode? = null,
        @Json(name = "prid")
        val primaryContentId: String? = null,
        @Json(name = "eventId")
        val eventId: String? = null,
        @Json(name = "startTime")
        val startTime: String? = null,
        @Json(name = "endTime")
        val endTime: String? = null,
        @Json(name = "disableSsai")
        val disableSSAI: String? = "false",
        @Json(name = "supportedResolution")
        val supportedResolution: Resolution,
        @Json(name = "supportedAudio")
        val supportedAudio: String,
        @Json(name = "supportedAudioCodecs")
        val supportedAudioCodecs: String? = null,
        @Json(name = "supportedVideoCodecs")
        val supportedVideoCodecs: String? = null,
        @Json(name = "urlParameters")
        val urlParameters: Map<String, String>? = null,
        @Json(name = "supportedMaxWVSecurityLevel")
        val supportedMaxWVSecurityLevel: String? = null,
        @Json(name = "custom")
        val custom: Map<String, Any>? = null
) {
    // region Builder class

    @Keep
    class Builder {

        // region Properties

        private var catalogType: String? = null
        /**
         * Has no default; build() throws IllegalArgumentException while this is still null.
         */
        private var consumptionType: ConsumptionType? = null
        private var custom: Map<String, Any>? = null
        /**
         * Set only through platformClient; when null, build() sends Resolution.FHD as
         * supportedResolution.
         */
        private var deviceDisplayResolution: Resolution? = null
        private var deviceManufacturer: String? = null
        private var deviceModelName: String? = null
        private var deviceModelNumber: String? = null
        private var deviceOs: String? = null
        private var deviceOsVersion: String? = null
        private var deviceYear: String? = null
        private var endTime: String? = null
        private var eventId: String? = null
        private var playbackMode: PlaybackMode? = null
        private var primaryContentId: String? = null
        /**
         * Left nullable on purpose; the constructor's quality parameter has no default, so build()
         * always passes this value, null included.
         */
        private var quality: Quality? = null
        private var startTime: String? = null
        /**
         * Both codec strings stay null unless supportedCodec() is called.
         */
        private var supportedAudioCodecs: String? = null
        /**
         * Filled only by platformClient; there is no setter for it alone.
         */
        private var supportedMaxWVSecurityLevel: String? = null
        private var supportedVideoCodecs: String? = null
        private var urlParameters: Map<String, String>? = null

        /**
         * Default device type; platformClient or deviceType() replaces it.
         */
        private var deviceType: String = "androidmobile"
        /**
         * build() does not check this, so an ID that was never set is sent as an empty string.
         */
        private var deviceID: String = ""

        private var deviceAudioFormats: String = ""

        private var proxyDeviceType: String = "chromecast"
        /**
         * Starts as an empty string rather than null, so the request carries "" for proxyDeviceId
         * until a proxy ID is supplied.
         */
        private var proxyDeviceID: String = ""

        /**
         * The empty default marks "not set"; build() refuses to build while it stays empty.
         */
        private var contentID: String = ""
        private var mediaType: MediaType = MediaType.DASH
        private var drmType: DrmType = DrmType.WIDEVINE
        private var delivery: Delivery = Delivery.STREAMING
        /**
         * build() converts this to text with toString(), so false becomes "false" to fit the
         * String field of the request.
         */
        private var disableSSAI: Boolean? = false

        // endregion

        // region Builder implementation

        fun build(): ContentAuthorizationRequest {
            // The content ID is checked before anything else. If it is set but consumptionType and
            // catalogType are both missing, the error names contentType, because arguments are
            // evaluated in order and that check comes first.
            if (contentID.isNotEmpty()) {
                // Values the caller never supplied fall back here: the resolution becomes FHD and
                // supportedAudio becomes deviceAudioFormats, which is still an empty string.
                return ContentAuthorizationRequest(
                        deviceType = deviceType,
                        deviceID = deviceID,
                        deviceManufacturer = deviceManufacturer,
                        deviceModelName = deviceModelName,
                        deviceModelNumber = deviceModelNumber,
                        deviceYear = deviceYear,
                        deviceOs = deviceOs,
                        deviceOsVersion = deviceOsVersion,
                        proxyDeviceID = proxyDeviceID,
                        contentID = contentID,
                        mediaType = mediaType,
                        consumptionType = consumptionType ?: throw IllegalArgumentException("contentType must be specified"),
                        catalogType = catalogType ?: throw IllegalArgumentException("catalogType must be specified"),
                        drmType = drmType,
                        delivery = delivery,
                        quality = quality,
                        playbackMode = playbackMode,
                        primaryContentId = primaryContentId,
                        eventId = eventId,
                        startTime = startTime,
                        endTime = endTime,
                        disableSSAI = disableSSAI.toString(),
                        supportedResolution = deviceDisplayResolution ?: Resolution.FHD,
                        supportedAudio = deviceAudioFormats,
                        supportedAudioCodecs = supportedAudioCodecs,
                        supportedVideoCodecs = supportedVideoCodecs,
                        urlParameters = urlParameters,
                        supportedMaxWVSecurityLevel = supportedMaxWVSecurityLevel,
                        custom = custom
                )
            } else throw IllegalStateException("contentID cannot be empty")
        }

        /**
         * Like every setter here, it stores the value and returns the same Builder so calls can be
         * chained.
         */
        fun catalogType(catalogType: String): Builder {
            this.catalogType = catalogType
            return this
        }

        fun consumptionType(consumptionType: ConsumptionType): Builder {
            this.consumptionType = consumptionType
            return this
        }

        /**
         * Passing an empty string here leaves the builder in the state that build() rejects with
         * IllegalStateException.
         */
        fun contentID(contentID: String): Builder {
            this.contentID = contentID
            return this
        }

        fun custom(custom: Map<String, Any>): Builder {
            this.custom = custom
            return this
        }

        fun delivery(delivery: Delivery): Builder {
            this.delivery = delivery
            return this
        }

        fun deviceID(deviceID: String): Builder {
            this.deviceID = deviceID
            return this
        }

        fun deviceType(deviceType: String): Builder {
            this.deviceType = deviceType
            return this
        }

        /**
         * Takes a non-null Boolean, and build() sends it as the text "true" or "false".
         */
        fun disableSSAI(disableSSAI: Boolean): Builder {
            this.disableSSAI = disableSSAI
            return this
        }

        fun drmType(drmType: DrmType): Builder {
            this.drmType = drmType
            return this
        }

        fun endTime(endTime: String): Builder {
            this.endTime = endTime
            return this
        }

        fun eventId(eventId: String): Builder {
            this.eventId = eventId
            return this
        }

        fun mediaType(mediaType: MediaType): Builder {
            this.mediaType = mediaType
            return this
        }

        /**
         * Copies the asset's fields and overwrites any values set before this call. The asset's
         * mediaID becomes contentID, and its consumption and catalog types cover two of the three
         * values build() requires.
         */
        fun platformAsset(platformAsset: PlatformAsset): Builder {
            contentID = platformAsset.mediaID
            consumptionType = platformAsset.consumptionType
            catalogType = platformAsset.catalogType
            mediaType = platformAsset.mediaType
            drmType = platformAsset.drmType
            delivery = platformAsset.delivery
            quality = platformAsset.quality
            playbackMode = platformAsset.playbackMode
            primaryContentId = platformAsset.primaryContentId
            eventId = platformAsset.eventId
            startTime = platformAsset.startTime
            endTime = platformAsset.endTime
            disableSSAI = platformAsset.disableSsai
            urlParameters = platformAsset.urlParameters
            custom = platformAsset.custom
            return this
        }

        /**
         * Fills in all device details from the client, including deviceDisplayResolution and
         * supportedMaxWVSecurityLevel, which have no setters of their own. It also replaces the
         * default "androidmobile" device type.
         */
        fun platformClient(platformClient: PlatformClient): Builder {
            deviceID = platformClient.id
            deviceType = platformClient.type
            deviceManufacturer = platformClient.manufacturer
            deviceModelName = platformClient.modelName
            deviceModelNumber = platformClient.modelNumber
            deviceYear = platformClient.year
            deviceOs = platformClient.os
            deviceOsVersion = platformClient.osVersion
            deviceDisplayResolution = platformClient.resolution
            supportedMaxWVSecurityLevel = platformClient.maxWVSecurityLevel
            return this
        }

        /**
         * Of the two values copied here, only proxyDeviceID is passed to the request in build().
         */
        fun platformProxyClient(platformProxyClient: PlatformClient): Builder {
            proxyDeviceID = platformProxyClient.id
            proxyDeviceType = platformProxyClient.type
            return this
        }

        fun playbackMode(playbackMode: PlaybackMode): Builder {
            this.playbackMode = playbackMode
            return this
        }

        fun primaryContentId(primaryContentId: String): Builder {
            this.primaryContentId = primaryContentId
            return this
        }

        fun proxyDeviceID(proxyDeviceID: String): Builder {
            this.proxyDeviceID = proxyDeviceID
            return this
        }

        fun quality(quality: Quality): Builder {
            this.quality = quality
            return this
        }

        fun startTime(startTime: String): Builder {
            this.startTime = startTime
            return this
        }

        /**
         * Takes no arguments; it asks PlatformClient.codecString for the audio and video codec
         * lists. These fields are set only when the caller invokes this explicitly.
         */
        fun supportedCodec(): Builder {
            supportedAudioCodecs = PlatformClient.codecString(CodecType.AUDIO_CODEC)
            supportedVideoCodecs = PlatformClient.codecString(CodecType.VIDEO_CODEC)
            return this
        }

        fun urlParameters(urlParameters: Map<String, String>): Builder {
            this.urlParameters = urlParameters
            return this
        }

        // endregion
    }

    // endregion
}
