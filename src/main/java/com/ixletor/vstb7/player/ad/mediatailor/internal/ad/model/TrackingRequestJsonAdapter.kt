/*
 * Converts TrackingRequest to and from JSON with Moshi, using the single key "aws.nextToken".
 * fromJson reads that key if present, skips all others, and picks a constructor based on whether
 * the key was seen. The reflective defaults constructor is looked up once and cached in
 * constructorRef. toJson writes the one key back.
 */
package com.ixletor.vstb7.player.ad.mediatailor.internal.ad.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class TrackingRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TrackingRequest>() {
    /**
     * The dotted key is matched as one literal name, not as a nested path.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("aws.nextToken")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "nextToken")

    @Volatile
    private var constructorRef: Constructor<TrackingRequest>? = null

    public override fun toString(): String = buildString(37) { append("GeneratedJsonAdapter(").append("TrackingRequest").append(')') }

    public override fun fromJson(reader: JsonReader): TrackingRequest {
        var nextToken: String? = null
        // Bit 0 is cleared only when "aws.nextToken" appears, even if its value is null.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    nextToken = stringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                // Unknown name, skip
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffe means the key was read, so its value (which may be null) goes straight to the
        // constructor.
        if (mask == 0xfffffffe.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST") return TrackingRequest(nextToken = nextToken)
        }
        // Reflectively invoke the synthetic defaults constructor marked with DefaultConstructorMarker
        @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<TrackingRequest> ?=
                this.constructorRef
        // The lookup uses the String parameter, the int mask and the marker. The first call fills
        // constructorRef for later reads.
        val constructor: Constructor<TrackingRequest> = localConstructor ?:
                TrackingRequest::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Here mask is still -1, so bit 0 tells the constructor to use the default null for
        // nextToken. The result is the same as a direct call with null.
        return constructor.newInstance(nextToken, mask, null)
    }

    @Suppress("ReplaceNotNullAssertionWithElvisReturn")
    public override fun toJson(writer: JsonWriter, value: TrackingRequest?): Unit = writer.run {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        beginObject()
        name("aws.nextToken")
        stringAdapter.toJson(this, value.nextToken)
        endObject()
    }
}
