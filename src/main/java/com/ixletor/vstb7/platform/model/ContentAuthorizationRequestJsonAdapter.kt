/*
 * Converts ContentAuthorizationRequest to and from JSON with Moshi, and several JSON keys map to
 * properties with different names, such as deviceName to deviceType and prid to primaryContentId.
 * fromJson matches each key against one options table, decodes the value with an adapter for its
 * type, and records in a bit mask which properties with default values were actually present. If
 * all of them were present, it calls the primary constructor. Otherwise it calls Kotlin's
 * synthetic defaults constructor, looked up once by reflection and cached, and passes the mask so
 * that absent properties take their declared defaults. toJson writes every property back under the
 * same keys in a fixed order.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import platform.Resolution
import java.lang.reflect.Constructor

/**
 * All delegate adapters are requested from the given Moshi in the constructor, so a property type
 * with no available adapter makes construction fail rather than the first parse.
 */
class ContentAuthorizationRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<ContentAuthorizationRequest>() {

    /**
     * Holds the synthetic defaults constructor once the first fromJson that needs defaults has
     * looked it up. Volatile makes a value written by one thread visible to others; two threads
     * racing on the first lookup each resolve it, and the later write replaces the earlier.
     */
    @Volatile
    private var constructorRef: Constructor<ContentAuthorizationRequest>? = null

    /**
     * The index of each name here is what selectName returns. The same index is the when branch in
     * fromJson, the bit in endObjectMask and the parameter position in the defaults constructor,
     * so reordering or inserting an entry means changing all four together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        // 0
        "deviceName",
        "deviceId",
        "deviceManufacturer",
        "deviceModelName",
        "deviceModelNumber",
        // 5
        "deviceYear",
        "deviceOs",
        "deviceOsVersion",
        "proxyDeviceId",
        "contentId",
        // 10
        "mediaFormat",
        "contentTypeId",
        "catalogType",
        "drm",
        "delivery",
        // 15
        "quality",
        "playbackMode",
        "prid",
        "eventId",
        "startTime",
        // 20
        "endTime",
        "disableSsai",
        "supportedResolution",
        "supportedAudio",
        "supportedAudioCodecs",
        // 25
        "supportedVideoCodecs",
        "urlParameters",
        "supportedMaxWVSecurityLevel",
        "custom",
    )

    /**
     * Shared by every required String property. The adapter itself can yield null, so non-null is
     * enforced by the throw after each read. The last argument is the property name Moshi uses
     * when it reports errors.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "deviceType")
    /**
     * Decodes the same String type as stringAdapter but serves optional properties, where a JSON
     * null is stored as is.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "deviceManufacturer")
    private val mediaTypeAdapter: JsonAdapter<MediaType> = moshi.adapter(MediaType::class.java, emptySet(), "mediaType")
    private val consumptionTypeAdapter: JsonAdapter<ConsumptionType> = moshi.adapter(ConsumptionType::class.java, emptySet(), "consumptionType")
    private val drmTypeAdapter: JsonAdapter<DrmType> = moshi.adapter(DrmType::class.java, emptySet(), "drmType")
    private val deliveryAdapter: JsonAdapter<Delivery> = moshi.adapter(Delivery::class.java, emptySet(), "delivery")
    private val nullableQualityAdapter: JsonAdapter<Quality?> = moshi.adapter(Quality::class.java, emptySet(), "quality")
    private val nullablePlaybackModeAdapter: JsonAdapter<PlaybackMode?> = moshi.adapter(PlaybackMode::class.java, emptySet(), "playbackMode")
    private val displayResolutionAdapter: JsonAdapter<Resolution> = moshi.adapter(Resolution::class.java, emptySet(), "supportedResolution")
    /**
     * The parameterized Map type is built at runtime because Kotlin generics are erased. custom
     * below uses Map<String, Any>, so each of its values decodes to whatever Moshi's built-in
     * Object adapter produces for that JSON value.
     */
    private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java), emptySet(), "urlParameters")
    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), emptySet(), "custom")

    /**
     * Names the adapter in logs and Moshi error text and takes no part in parsing.
     */
    override fun toString(): String = "GeneratedJsonAdapter(${"ContentAuthorizationRequest"})"

    /**
     * Reads one JSON object. A required property given as JSON null throws at once through
     * unexpectedNull, while an absent one throws only after the whole object has been consumed,
     * through missingProperty. An absent optional property later takes its constructor default,
     * whereas an explicit null overrides the default with null.
     */
    override fun fromJson(reader: JsonReader): ContentAuthorizationRequest {
        reader.beginObject()
        // Bit n is cleared once the option at index n, which has a default value, has been read
        var endObjectMask = 0.inv()
        // Every local starts null, so after the loop null can mean either absent or, for optional
        // fields, explicitly null. The mask, not these values, tells the two cases apart.
        var deviceType: String? = null
        var deviceID: String? = null
        var deviceManufacturer: String? = null
        var deviceModelName: String? = null
        var deviceModelNumber: String? = null
        var deviceYear: String? = null
        var deviceOs: String? = null
        var deviceOsVersion: String? = null
        var proxyDeviceId: String? = null
        var contentId: String? = null
        var mediaType: MediaType? = null
        var consumptionType: ConsumptionType? = null
        var catalogType: String? = null
        var drmType: DrmType? = null
        var delivery: Delivery? = null
        var quality: Quality? = null
        var playbackMode: PlaybackMode? = null
        var prid: String? = null
        var eventId: String? = null
        var startTime: String? = null
        var endTime: String? = null
        var disableSSAI: String? = null
        var supportedResolution: Resolution? = null
        var supportedAudio: String? = null
        var supportedAudioCodecs: String? = null
        var supportedVideoCodecs: String? = null
        var urlParameters: Map<String, String>? = null
        var supportedMaxWVSecurityLevel: String? = null
        var custom: Map<String, Any>? = null

        // A key repeated in the object is read each time it appears, and the last value wins
        // because each branch simply reassigns its local.
        while (reader.hasNext()) {
            // selectName compares the next key against options and returns its index, or -1 for a
            // key not in the table.
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key is dropped together with its whole value, including any
                    // nested object or array, so extra fields do not stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // Required field: a JSON null fails here immediately, and the error names both
                    // the property deviceType and the JSON key deviceName.
                    deviceType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceType", "deviceName", reader)
                }
                1 -> {
                    deviceID = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceID", "deviceId", reader)
                }
                2 -> {
                    deviceManufacturer = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 2 marks deviceManufacturer as supplied even when its value was
                    // null, so the constructor will not substitute a default for it.
                    endObjectMask = endObjectMask and (1 shl 2).inv()
                }
                3 -> {
                    deviceModelName = nullableStringAdapter.fromJson(reader)
                    endObjectMask = endObjectMask and (1 shl 3).inv()
                }
                4 -> {
                    deviceModelNumber = nullableStringAdapter.fromJson(reader)
                    endObjectMask = endObjectMask and (1 shl 4).inv()
                }
                5 -> {
                    deviceYear = nullableStringAdapter.fromJson(reader)
                    endObjectMask = endObjectMask and (1 shl 5).inv()
                }
                6 -> {
                    deviceOs = nullableStringAdapter.fromJson(reader)
                    endObjectMask = endObjectMask and (1 shl 6).inv()
                }
                7 -> {
                    deviceOsVersion = nullableStringAdapter.fromJson(reader)
                    endObjectMask = endObjectMask and (1 shl 7).inv()
                }
                8 -> {
                    proxyDeviceId = nullableStringAdapter.fromJson(reader)
                    endObjectMask = endObjectMask and (1 shl 8).inv()
                }
                9 -> {
                    contentId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentID", "contentId", reader)
                }
                10 -> {
                    // mediaFormat and contentTypeId are the JSON keys for mediaType and
                    // consumptionType. A string that matches no constant makes Moshi's enum
                    // adapter throw.
                    mediaType = mediaTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mediaType", "mediaFormat", reader)
                }
                11 -> {
                    consumptionType = consumptionTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("consumptionType", "contentTypeId", reader)
                }
                12 -> {
                    catalogType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("catalogType", "catalogType", reader)
                }
                13 -> {
                    drmType = drmTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("drmType", "drm", reader)
                }
                14 -> {
                    // delivery is non-null yet also has a bit, so it throws on JSON null and also
                    // clears bit 14. When it is absent, null is later passed to the defaults
                    // constructor with bit 14 still set, and the default takes its place.
                    delivery = deliveryAdapter.fromJson(reader) ?: throw Util.unexpectedNull("delivery", "delivery", reader)
                    endObjectMask = endObjectMask and (1 shl 14).inv()
                }
                15 -> {
                    // Unlike the other optional fields, quality clears no bit, so bit 15 stays set
                    // in every outcome and the expected mask below includes it.
                    quality = nullableQualityAdapter.fromJson(reader)
                }
                16 -> {
                    playbackMode = nullablePlaybackModeAdapter.fromJson(reader)
                    endObjectMask = endObjectMask and (1 shl 16).inv()
                }
                17 -> {
                    prid = nullableStringAdapter.fromJson(reader)
                    endObjectMask = endObjectMask and (1 shl 17).inv()
                }
                18 -> {
                    eventId = nullableStringAdapter.fromJson(reader)
                    endObjectMask = endObjectMask and (1 shl 18).inv()
                }
                19 -> {
                    startTime = nullableStringAdapter.fromJson(reader)
                    endObjectMask = endObjectMask and (1 shl 19).inv()
                }
                20 -> {
                    endTime = nullableStringAdapter.fromJson(reader)
                    endObjectMask = endObjectMask and (1 shl 20).inv()
                }
                21 -> {
                    disableSSAI = nullableStringAdapter.fromJson(reader)
                    endObjectMask = endObjectMask and (1 shl 21).inv()
                }
                22 -> {
                    // supportedResolution and supportedAudio are required, unlike the optional
                    // fields around them, so a JSON null for either throws here.
                    supportedResolution = displayResolutionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("supportedResolution", "supportedResolution", reader)
                }
                23 -> {
                    supportedAudio = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("supportedAudio", "supportedAudio", reader)
                }
                24 -> {
                    supportedAudioCodecs = nullableStringAdapter.fromJson(reader)
                    endObjectMask = endObjectMask and (1 shl 24).inv()
                }
                25 -> {
                    supportedVideoCodecs = nullableStringAdapter.fromJson(reader)
                    endObjectMask = endObjectMask and (1 shl 25).inv()
                }
                26 -> {
                    urlParameters = nullableMapOfStringStringAdapter.fromJson(reader)
                    endObjectMask = endObjectMask and (1 shl 26).inv()
                }
                27 -> {
                    supportedMaxWVSecurityLevel = nullableStringAdapter.fromJson(reader)
                    endObjectMask = endObjectMask and (1 shl 27).inv()
                }
                28 -> {
                    // Bit 28 is the highest one used, so all 29 parameters fit in one Int mask and
                    // the defaults constructor takes exactly one mask argument.
                    custom = nullableMapOfStringAnyAdapter.fromJson(reader)
                    endObjectMask = endObjectMask and (1 shl 28).inv()
                }
            }
        }
        // Consumes the closing brace. The checks for absent required fields run only after this,
        // so their errors report the reader at the end of the object.
        reader.endObject()
        // 0xe0c0be03 is all ones with bits 2-8, 14, 16-21 and 24-28 cleared, which are the 19
        // properties whose branches clear a bit, so equality means every one of them appeared.
        // Example: if only custom is missing, bit 28 stays set, the mask is 0xf0c0be03, and
        // parsing falls through to the defaults constructor.
        if (endObjectMask == 0xe0c0be03.toInt()) {
            // Every parameter with a default value was read, so the primary constructor can be called directly
            return ContentAuthorizationRequest(
                deviceType = deviceType ?: throw Util.missingProperty("deviceType", "deviceName", reader),
                deviceID = deviceID ?: throw Util.missingProperty("deviceID", "deviceId", reader),
                deviceManufacturer = deviceManufacturer,
                deviceModelName = deviceModelName,
                deviceModelNumber = deviceModelNumber,
                deviceYear = deviceYear,
                deviceOs = deviceOs,
                deviceOsVersion = deviceOsVersion,
                proxyDeviceID = proxyDeviceId,
                contentID = contentId ?: throw Util.missingProperty("contentID", "contentId", reader),
                mediaType = mediaType ?: throw Util.missingProperty("mediaType", "mediaFormat", reader),
                consumptionType = consumptionType ?: throw Util.missingProperty("consumptionType", "contentTypeId", reader),
                catalogType = catalogType ?: throw Util.missingProperty("catalogType", "catalogType", reader),
                drmType = drmType ?: throw Util.missingProperty("drmType", "drm", reader),
                delivery = delivery as Delivery,
                quality = quality,
                playbackMode = playbackMode,
                primaryContentId = prid,
                eventId = eventId,
                startTime = startTime,
                endTime = endTime,
                disableSSAI = disableSSAI,
                supportedResolution = supportedResolution ?: throw Util.missingProperty("supportedResolution", "supportedResolution", reader),
                supportedAudio = supportedAudio ?: throw Util.missingProperty("supportedAudio", "supportedAudio", reader),
                supportedAudioCodecs = supportedAudioCodecs,
                supportedVideoCodecs = supportedVideoCodecs,
                urlParameters = urlParameters,
                supportedMaxWVSecurityLevel = supportedMaxWVSecurityLevel,
                custom = custom
            )
        }
        // Some defaults are needed: go through the synthetic defaults constructor
        val localConstructor: Constructor<ContentAuthorizationRequest> = this.constructorRef
            ?: ContentAuthorizationRequest::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                MediaType::class.java,
                ConsumptionType::class.java,
                String::class.java,
                DrmType::class.java,
                Delivery::class.java,
                Quality::class.java,
                PlaybackMode::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Resolution::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Map::class.java,
                String::class.java,
                Map::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Arguments follow the declared parameter order. Then comes the mask, whose set bits tell
        // the synthetic constructor which defaulted parameters to replace with their defaults, and
        // finally null in the DefaultConstructorMarker slot. An absent optional value is passed as
        // null and gets replaced wherever its parameter has a default and its bit is set.
        return localConstructor.newInstance(
            deviceType ?: throw Util.missingProperty("deviceType", "deviceName", reader),
            deviceID ?: throw Util.missingProperty("deviceID", "deviceId", reader),
            deviceManufacturer,
            deviceModelName,
            deviceModelNumber,
            deviceYear,
            deviceOs,
            deviceOsVersion,
            proxyDeviceId,
            contentId ?: throw Util.missingProperty("contentID", "contentId", reader),
            mediaType ?: throw Util.missingProperty("mediaType", "mediaFormat", reader),
            consumptionType ?: throw Util.missingProperty("consumptionType", "contentTypeId", reader),
            catalogType ?: throw Util.missingProperty("catalogType", "catalogType", reader),
            drmType ?: throw Util.missingProperty("drmType", "drm", reader),
            delivery,
            quality,
            playbackMode,
            prid,
            eventId,
            startTime,
            endTime,
            disableSSAI,
            supportedResolution ?: throw Util.missingProperty("supportedResolution", "supportedResolution", reader),
            supportedAudio ?: throw Util.missingProperty("supportedAudio", "supportedAudio", reader),
            supportedAudioCodecs,
            supportedVideoCodecs,
            urlParameters,
            supportedMaxWVSecurityLevel,
            custom,
            endObjectMask,
            null
        )
    }

    /**
     * Throws on a null value_ instead of writing JSON null, so callers that need null support wrap
     * this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: ContentAuthorizationRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Optional properties are always handed to their adapters, and whether a null then appears
        // in the output or is dropped together with its key depends on the writer's serializeNulls
        // setting.
        writer.beginObject()
        writer.name("deviceName")
        // deviceType is written under deviceName, the same key fromJson reads, so a round trip
        // restores the same property.
        stringAdapter.toJson(writer, value_.deviceType)

        writer.name("deviceId")
        stringAdapter.toJson(writer, value_.deviceID)

        writer.name("deviceManufacturer")
        nullableStringAdapter.toJson(writer, value_.deviceManufacturer)

        writer.name("deviceModelName")
        nullableStringAdapter.toJson(writer, value_.deviceModelName)

        writer.name("deviceModelNumber")
        nullableStringAdapter.toJson(writer, value_.deviceModelNumber)

        writer.name("deviceYear")
        nullableStringAdapter.toJson(writer, value_.deviceYear)

        writer.name("deviceOs")
        nullableStringAdapter.toJson(writer, value_.deviceOs)

        writer.name("deviceOsVersion")
        nullableStringAdapter.toJson(writer, value_.deviceOsVersion)

        writer.name("proxyDeviceId")
        nullableStringAdapter.toJson(writer, value_.proxyDeviceID)

        writer.name("contentId")
        stringAdapter.toJson(writer, value_.contentID)

        writer.name("mediaFormat")
        mediaTypeAdapter.toJson(writer, value_.mediaType)

        writer.name("contentTypeId")
        consumptionTypeAdapter.toJson(writer, value_.consumptionType)

        writer.name("catalogType")
        stringAdapter.toJson(writer, value_.catalogType)

        writer.name("drm")
        drmTypeAdapter.toJson(writer, value_.drmType)

        writer.name("delivery")
        deliveryAdapter.toJson(writer, value_.delivery)

        writer.name("quality")
        nullableQualityAdapter.toJson(writer, value_.quality)

        writer.name("playbackMode")
        nullablePlaybackModeAdapter.toJson(writer, value_.playbackMode)

        writer.name("prid")
        // primaryContentId goes out as prid, the short key that fromJson maps back to it.
        nullableStringAdapter.toJson(writer, value_.primaryContentId)

        writer.name("eventId")
        nullableStringAdapter.toJson(writer, value_.eventId)

        writer.name("startTime")
        nullableStringAdapter.toJson(writer, value_.startTime)

        writer.name("endTime")
        nullableStringAdapter.toJson(writer, value_.endTime)

        writer.name("disableSsai")
        nullableStringAdapter.toJson(writer, value_.disableSSAI)

        writer.name("supportedResolution")
        displayResolutionAdapter.toJson(writer, value_.supportedResolution)

        writer.name("supportedAudio")
        stringAdapter.toJson(writer, value_.supportedAudio)

        writer.name("supportedAudioCodecs")
        nullableStringAdapter.toJson(writer, value_.supportedAudioCodecs)

        writer.name("supportedVideoCodecs")
        nullableStringAdapter.toJson(writer, value_.supportedVideoCodecs)

        writer.name("urlParameters")
        nullableMapOfStringStringAdapter.toJson(writer, value_.urlParameters)

        writer.name("supportedMaxWVSecurityLevel")
        nullableStringAdapter.toJson(writer, value_.supportedMaxWVSecurityLevel)

        writer.name("custom")
        // Each custom value is written by Moshi's Object adapter according to its runtime type.
        nullableMapOfStringAnyAdapter.toJson(writer, value_.custom)

        // Every key written above has a matching entry in options, so this adapter can read its
        // own output back.
        writer.endObject()
    }
}
