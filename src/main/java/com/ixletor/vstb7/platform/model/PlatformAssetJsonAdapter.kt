/*
 * Converts PlatformAsset to and from JSON objects with Moshi, handing each field to a per-type
 * adapter obtained once in the constructor. fromJson matches keys by their index in options and
 * keeps each value in a local. It also clears one mask bit for each optional field it reads, while
 * the four leading fields must be present and non-null. If every optional field was read, it calls
 * the primary constructor directly. Otherwise it looks up Kotlin's synthetic default-arguments
 * constructor, caches it in constructorRef, and passes the mask so absent fields take their
 * declared defaults.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JSON adapter for [PlatformAsset].
 */
class PlatformAssetJsonAdapter(moshi: Moshi) : JsonAdapter<PlatformAsset>() {
    @Volatile
    private var constructorRef: Constructor<PlatformAsset>? = null

    /**
     * The position of each name is the index selectName returns, so it must line up with the
     * branches in fromJson and with the mask bits: index n clears bit n, e.g. index 6, quality,
     * clears 0x40.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "mediaID",
        "mediaType",
        "consumptionType",
        "catalogType",
        "drmType",
        "delivery",
        "quality",
        "playbackMode",
        "primaryContentId",
        "eventId",
        "startTime",
        "endTime",
        "disableSsai",
        "urlParameters",
        "custom",
    )

    /**
     * Used for both mediaID and catalogType, which share this one String adapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "mediaID"
    )
    private val mediaTypeAdapter: JsonAdapter<MediaType> = moshi.adapter(
        MediaType::class.java, emptySet(), "mediaType"
    )
    private val consumptionTypeAdapter: JsonAdapter<ConsumptionType> = moshi.adapter(
        ConsumptionType::class.java, emptySet(), "consumptionType"
    )
    private val drmTypeAdapter: JsonAdapter<DrmType> = moshi.adapter(
        DrmType::class.java, emptySet(), "drmType"
    )
    private val deliveryAdapter: JsonAdapter<Delivery> = moshi.adapter(
        Delivery::class.java, emptySet(), "delivery"
    )
    private val nullableQualityAdapter: JsonAdapter<Quality> = moshi.adapter(
        Quality::class.java, emptySet(), "quality"
    )
    private val nullablePlaybackModeAdapter: JsonAdapter<PlaybackMode> = moshi.adapter(
        PlaybackMode::class.java, emptySet(), "playbackMode"
    )
    /**
     * Serves the four nullable String fields primaryContentId, eventId, startTime and endTime; a
     * JSON null read through it is kept as null rather than rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "primaryContentId"
    )
    /**
     * Bound to the primitive boolean type; a JSON null for disableSsai is rejected in fromJson.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType!!, emptySet(), "disableSsai"
    )
    /**
     * Built from a parameterized Map type so Moshi reads keys and values with the declared element
     * types.
     */
    private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> = moshi.adapter(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            String::class.java
        ),
        emptySet(),
        "urlParameters"
    )
    /**
     * Values of custom are typed Any, so their runtime types are whatever Moshi produces for each
     * JSON value.
     */
    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> = moshi.adapter(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            Any::class.java
        ),
        emptySet(),
        "custom"
    )

    /**
     * Returns a fixed label naming the target type.
     */
    override fun toString(): String =
        StringBuilder(35).append("GeneratedJsonAdapter(").append("PlatformAsset").append(')').toString()

    /**
     * A repeated key overwrites the earlier value and clears the same bit again, so the last
     * occurrence wins. A null for a required field throws at once via unexpectedNull, while an
     * absent required field throws via missingProperty only after the whole object is read.
     */
    override fun fromJson(reader: JsonReader): PlatformAsset {
        reader.beginObject()
        var mediaID: String? = null
        var mediaType: MediaType? = null
        var consumptionType: ConsumptionType? = null
        var catalogType: String? = null
        var drmType: DrmType? = null
        var delivery: Delivery? = null
        var quality: Quality? = null
        var playbackMode: PlaybackMode? = null
        var primaryContentId: String? = null
        var eventId: String? = null
        var startTime: String? = null
        var endTime: String? = null
        // Starts as false only to give the local a value; when disableSsai is absent its bit stays
        // set and the constructor supplies the declared default instead.
        var disableSsai = false
        var urlParameters: Map<String, String>? = null
        var custom: Map<String, Any>? = null
        // A cleared bit marks a parameter with a default value that was present in the JSON.
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Required field: an explicit JSON null is rejected immediately, naming the field
                // and the reader path.
                0 -> mediaID = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("mediaID", "mediaID", reader)
                1 -> mediaType = mediaTypeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("mediaType", "mediaType", reader)
                2 -> consumptionType = consumptionTypeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("consumptionType", "consumptionType", reader)
                3 -> catalogType = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("catalogType", "catalogType", reader)
                4 -> {
                    drmType = drmTypeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("drmType", "drmType", reader)
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    delivery = deliveryAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("delivery", "delivery", reader)
                    mask = mask and 0x20.inv()
                }
                6 -> {
                    quality = nullableQualityAdapter.fromJson(reader)
                    mask = mask and 0x40.inv()
                }
                7 -> {
                    playbackMode = nullablePlaybackModeAdapter.fromJson(reader)
                    mask = mask and 0x80.inv()
                }
                8 -> {
                    primaryContentId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x100.inv()
                }
                9 -> {
                    eventId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x200.inv()
                }
                10 -> {
                    startTime = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x400.inv()
                }
                11 -> {
                    endTime = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x800.inv()
                }
                12 -> {
                    disableSsai = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("disableSsai", "disableSsai", reader)
                    mask = mask and 0x1000.inv()
                }
                13 -> {
                    urlParameters = nullableMapOfStringStringAdapter.fromJson(reader)
                    mask = mask and 0x2000.inv()
                }
                14 -> {
                    custom = nullableMapOfStringAnyAdapter.fromJson(reader)
                    mask = mask and 0x4000.inv()
                }
                -1 -> {
                    // Unknown keys are consumed together with their values so the reader stays
                    // positioned at the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // 0xffff800f has bits 0 to 3 set for the required fields, which are never cleared, and
        // bits 4 to 14 cleared. Missing only quality leaves bit 6 set, giving 0xffff804f and the
        // reflective path below.
        if (mask == 0xffff800f.toInt()) {
            // Every parameter with a default was present, so the primary constructor can be used.
            return PlatformAsset(
                mediaID = mediaID ?: throw Util.missingProperty("mediaID", "mediaID", reader),
                mediaType = mediaType ?: throw Util.missingProperty("mediaType", "mediaType", reader),
                consumptionType = consumptionType
                    ?: throw Util.missingProperty("consumptionType", "consumptionType", reader),
                catalogType = catalogType ?: throw Util.missingProperty("catalogType", "catalogType", reader),
                drmType = drmType as DrmType,
                delivery = delivery as Delivery,
                quality = quality,
                playbackMode = playbackMode,
                primaryContentId = primaryContentId,
                eventId = eventId,
                startTime = startTime,
                endTime = endTime,
                disableSsai = disableSsai,
                urlParameters = urlParameters,
                custom = custom,
            )
        }

        // Missing parameters fall back to their defaults through the synthetic default constructor.
        val constructor = constructorRef ?: PlatformAsset::class.java.getDeclaredConstructor(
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
            Boolean::class.javaPrimitiveType,
            Map::class.java,
            Map::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }

        // Arguments follow the declared parameter order, then the mask, whose set bits tell the
        // synthetic constructor which parameters to replace with defaults, then null for the
        // marker argument. drmType or delivery is null here only when its bit is still set.
        return constructor.newInstance(
            mediaID ?: throw Util.missingProperty("mediaID", "mediaID", reader),
            mediaType ?: throw Util.missingProperty("mediaType", "mediaType", reader),
            consumptionType ?: throw Util.missingProperty("consumptionType", "consumptionType", reader),
            catalogType ?: throw Util.missingProperty("catalogType", "catalogType", reader),
            drmType,
            delivery,
            quality,
            playbackMode,
            primaryContentId,
            eventId,
            startTime,
            endTime,
            disableSsai,
            urlParameters,
            custom,
            mask,
            null
        )
    }

    /**
     * Writes all fifteen keys in the same order as options, including ones whose value is null; a
     * null value_ throws rather than writing a JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: PlatformAsset?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("mediaID")
        stringAdapter.toJson(writer, value_.mediaID)
        writer.name("mediaType")
        mediaTypeAdapter.toJson(writer, value_.mediaType)
        writer.name("consumptionType")
        consumptionTypeAdapter.toJson(writer, value_.consumptionType)
        writer.name("catalogType")
        stringAdapter.toJson(writer, value_.catalogType)
        writer.name("drmType")
        drmTypeAdapter.toJson(writer, value_.drmType)
        writer.name("delivery")
        deliveryAdapter.toJson(writer, value_.delivery)
        writer.name("quality")
        nullableQualityAdapter.toJson(writer, value_.quality)
        writer.name("playbackMode")
        nullablePlaybackModeAdapter.toJson(writer, value_.playbackMode)
        writer.name("primaryContentId")
        nullableStringAdapter.toJson(writer, value_.primaryContentId)
        writer.name("eventId")
        nullableStringAdapter.toJson(writer, value_.eventId)
        writer.name("startTime")
        nullableStringAdapter.toJson(writer, value_.startTime)
        writer.name("endTime")
        nullableStringAdapter.toJson(writer, value_.endTime)
        writer.name("disableSsai")
        booleanAdapter.toJson(writer, value_.disableSsai)
        writer.name("urlParameters")
        nullableMapOfStringStringAdapter.toJson(writer, value_.urlParameters)
        writer.name("custom")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.custom)
        writer.endObject()
    }
}
