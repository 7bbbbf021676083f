/*
 * Moshi adapter that converts a JSON object with keys deviceId, itemId, cty and prid into a
 * StreamConcurrencyRequest and back. fromJson collects each field and clears one mask bit for each
 * optional key it reads. It builds the object directly only when all three optional keys appeared.
 * Otherwise it calls the cached default-argument constructor with the mask, so absent fields take
 * their declared defaults. deviceId is the only field whose absence or null value throws.
 */
package com.ixletor.vstb7.heartbeat.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class StreamConcurrencyRequestJsonAdapter(moshi: Moshi) : JsonAdapter<StreamConcurrencyRequest>() {
    @Volatile
    private var constructorRef: Constructor<StreamConcurrencyRequest>? = null

    private val options: JsonReader.Options =
        JsonReader.Options.of("deviceId", "itemId", "cty", "prid")
    
    private val deviceIdAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "deviceId")

    /**
     * One String adapter serves itemId, cty and prid alike; unlike with deviceId, a null it
     * returns is kept rather than rejected.
     */
    private val contentIdAdapter: JsonAdapter<String> = moshi.adapter(
    String::class.java, emptySet(), "contentId")

    override fun fromJson(reader: JsonReader): StreamConcurrencyRequest {
        var deviceId: String? = null
        var contentId: String? = null
        var catalogType: String? = null
        var primaryContentId: String? = null

        // Bits 1, 2 and 3 (values 2, 4 and 8) mark itemId, cty and prid as read; a bit that is
        // still set means the constructor uses that field's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here throws unexpectedNull, while a missing key is caught later by
                // missingProperty.
                0 -> deviceId =
                    deviceIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "deviceId",
                        "deviceId",
                        reader
                    )

                1 -> {
                    // A JSON null still counts as present and clears the bit.
                    contentId = contentIdAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    catalogType = contentIdAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    primaryContentId = contentIdAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFF7.toInt()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with bits 1, 2 and 3 cleared is 0xFFFFFFF1. Example: with only deviceId and cty
        // present, the mask is 0xFFFFFFFB, so the synthetic constructor runs with bits 1 and 3
        // set.
        if (mask0 == 0xFFFFFFF1.toInt()) {
            return StreamConcurrencyRequest(
                deviceId = deviceId ?: throw Util.missingProperty(
                    "deviceId",
                    "deviceId",
                    reader
                ),
                contentId = contentId,
                catalogType = catalogType,
                primaryContentId = primaryContentId
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val constructor: Constructor<StreamConcurrencyRequest> =
                this.constructorRef ?: StreamConcurrencyRequest::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                    this.constructorRef = it
                }
            return constructor.newInstance(
                deviceId ?: throw Util.missingProperty(
                    "deviceId",
                    "deviceId",
                    reader
                ),
                contentId,
                catalogType,
                primaryContentId,
                mask0,
                null
            )
        }
    }

    /**
     * Writes every key in declaration order, passing null optional fields to the adapter instead
     * of leaving the key out; a null request throws.
     */
    override fun toJson(writer: JsonWriter, request: StreamConcurrencyRequest?) {
        if (request == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("deviceId")
        deviceIdAdapter.toJson(writer, request.deviceId)
        writer.name("itemId")
        contentIdAdapter.toJson(writer, request.contentId)
        writer.name("cty")
        contentIdAdapter.toJson(writer, request.catalogType)
        writer.name("prid")
        contentIdAdapter.toJson(writer, request.primaryContentId)
        writer.endObject()
    }

    /**
     * 46 is the exact length of GeneratedJsonAdapter(StreamConcurrencyRequest).
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("StreamConcurrencyRequest").append(')')
    }
}
