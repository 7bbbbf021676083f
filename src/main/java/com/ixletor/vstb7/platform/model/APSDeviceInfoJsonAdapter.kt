/*
 * Converts APSDeviceInfo to and from a JSON object whose keys are short names such as "ua", "dnt",
 * "ifa", "w" and "h". It uses one shared delegate adapter for each value type: String, Int and the
 * map. Reading walks the object key by key, keeps each value in a local, and records in a bit mask
 * which of the three defaulted parameters (model, make, customExtensions) appeared. If all three
 * did, the primary constructor is called. Otherwise a cached reflective handle to the Kotlin
 * default-argument constructor gets the mask, so the missing ones take their declared defaults.
 * Writing names all nine keys in a fixed order.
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
 * Uses the Moshi instance only while constructing, to obtain the delegate adapters below.
 */
class APSDeviceInfoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<APSDeviceInfo>() {
    /**
     * Caches the synthetic constructor found on the first read that lacks a defaulted key; it is
     * volatile so other threads see the stored handle, and concurrent first reads may each look it
     * up before one is stored.
     */
    @Volatile
    private var constructorRef: Constructor<APSDeviceInfo>? = null

    /**
     * Positions in this list are the indices selectName returns and the when branches in fromJson
     * match, so reordering or inserting names means renumbering those branches.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "ua",
            "dnt",
            "ifa",
            "w",
            "h",
            "model",
            "language",
            "make",
            "customExtensions",
        )

    /**
     * This one String adapter serves all five String properties, not only userAgent.
     */
    @Suppress("UNCHECKED_CAST")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "userAgent")

    /**
     * Shared by privacyRule, width and height.
     */
    @Suppress("UNCHECKED_CAST")
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "privacyRule")

    /**
     * Decodes customExtensions as String keys mapped to arbitrary JSON values; the cast only
     * narrows the generic type Moshi returns.
     */
    @Suppress("UNCHECKED_CAST")
    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
        moshi.adapter<Map<String, Any>?>(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                Any::class.java,
            ),
            emptySet(),
            "customExtensions",
        ) as JsonAdapter<Map<String, Any>?>

    /**
     * Capacity 35 is the exact result length: 21 prefix characters, 13 for the class name and the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(35) { append("GeneratedJsonAdapter(").append("APSDeviceInfo").append(')') }

    override fun fromJson(reader: JsonReader): APSDeviceInfo {
        var userAgent: String? = null
        var privacyRule: Int? = null
        var advertisingID: String? = null
        var width: Int? = null
        var height: Int? = null
        var model: String? = null
        var language: String? = null
        var make: String? = null
        var customExtensions: Map<String, Any>? = null
        // All bits start set; bit 5 (model), bit 7 (make) and bit 8 (customExtensions) are cleared
        // when those keys are read, matching their positions among the nine constructor
        // parameters.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A key repeated in the input overwrites the earlier value, and a required key holding
            // JSON null throws at once through unexpectedNull.
            when (reader.selectName(options)) {
                0 ->
                    userAgent =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userAgent", "ua", reader)
                1 ->
                    privacyRule =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("privacyRule", "dnt", reader)
                2 ->
                    advertisingID =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("advertisingID", "ifa", reader)
                3 ->
                    width =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "w", reader)
                4 ->
                    height =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "h", reader)
                5 -> {
                    model =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("model", "model", reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 ->
                    language =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language", "language", reader)
                7 -> {
                    make =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("make", "make", reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    // An explicit JSON null is accepted and still clears bit 8, so null is passed
                    // instead of the constructor's default.
                    customExtensions = nullableMapOfStringAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0x1a0 is 0x20 + 0x80 + 0x100, so equality means all three defaulted keys were present;
        // input lacking only make leaves bit 7 set, the mask becomes the inverse of 0x120, the
        // test fails and the reflective branch runs.
        if (mask0 == 0x000001a0.inv()) {
            // model and make cannot be null here because their bits are cleared only after a
            // non-null read.
            return APSDeviceInfo(
                userAgent = userAgent ?: throw Util.missingProperty("userAgent", "ua", reader),
                privacyRule = privacyRule ?: throw Util.missingProperty("privacyRule", "dnt", reader),
                advertisingID =
                    advertisingID ?: throw Util.missingProperty("advertisingID", "ifa", reader),
                width = width ?: throw Util.missingProperty("width", "w", reader),
                height = height ?: throw Util.missingProperty("height", "h", reader),
                model = model as String,
                language = language ?: throw Util.missingProperty("language", "language", reader),
                make = make as String,
                customExtensions = customExtensions,
            )
        } else {
            // Defaults were used for some properties, so go through the synthetic constructor.
            val localConstructor: Constructor<APSDeviceInfo> =
                this.constructorRef ?: APSDeviceInfo::class.java.getDeclaredConstructor(
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Map::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
            // Missing required keys still throw; model or make may arrive as null because the bits
            // still set in mask0 make the constructor substitute their defaults, and the trailing
            // null fills the marker parameter.
            return localConstructor.newInstance(
                userAgent ?: throw Util.missingProperty("userAgent", "ua", reader),
                privacyRule ?: throw Util.missingProperty("privacyRule", "dnt", reader),
                advertisingID ?: throw Util.missingProperty("advertisingID", "ifa", reader),
                width ?: throw Util.missingProperty("width", "w", reader),
                height ?: throw Util.missingProperty("height", "h", reader),
                model,
                language ?: throw Util.missingProperty("language", "language", reader),
                make,
                customExtensions,
                mask0,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: APSDeviceInfo?,
    ) {
        // A null instance throws; callers that must write null wrap this adapter with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys go out in the same order as the options list, so fromJson can read the output back.
        writer.beginObject()
        writer.name("ua")
        stringAdapter.toJson(writer, value_.userAgent)
        writer.name("dnt")
        intAdapter.toJson(writer, value_.privacyRule)
        writer.name("ifa")
        stringAdapter.toJson(writer, value_.advertisingID)
        writer.name("w")
        intAdapter.toJson(writer, value_.width)
        writer.name("h")
        intAdapter.toJson(writer, value_.height)
        writer.name("model")
        stringAdapter.toJson(writer, value_.model)
        writer.name("language")
        stringAdapter.toJson(writer, value_.language)
        writer.name("make")
        stringAdapter.toJson(writer, value_.make)
        writer.name("customExtensions")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.customExtensions)
        writer.endObject()
    }
}
