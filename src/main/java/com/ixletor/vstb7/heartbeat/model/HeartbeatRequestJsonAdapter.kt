/*
 * Converts HeartbeatRequest to and from JSON under the short wire names offset, cty and prid.
 * Reading collects each known field into a local, skips unknown names, and tracks in a bitmask
 * which of the three optional fields appeared. After the object closes, the mask chooses between
 * calling the constructor directly and invoking the reflective defaults constructor, which is
 * cached after its first lookup. Writing emits all five names in a fixed order.
 */
package com.ixletor.vstb7.heartbeat.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "RedundantSuppression")
public class HeartbeatRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<HeartbeatRequest>() {
    /**
     * Index order here must match the when branches in fromJson; selectName returns -1 for names
     * not listed.
     */
    private val options: JsonReader.Options = JsonReader.Options.of( "deviceId"
            , "itemId"
            , "offset"
            , "cty"
            , "prid")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "deviceId")

    /**
     * Boxed Long type, so a JSON null in offset decodes to null instead of failing.
     */
    private val longAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "offsetMs")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "catalogType")

    /**
     * Volatile so a constructor found by one thread is visible to others; concurrent first calls
     * may each look it up.
     */
    @Volatile
    private var cachedConstructor: Constructor<HeartbeatRequest>? = null

    override fun fromJson(reader: JsonReader): HeartbeatRequest {
        var deviceId: String? = null
        var itemId: String? = null
        var offsetMs: Long? = null
        var catalogType: String? = null
        var primaryContentId: String? = null
        // Starts with every bit set; bits 2, 3 and 4 match the offset, catalog type and primary
        // content id parameters and are cleared when that key is read, even when its value is
        // null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit null throws here, while a missing key throws only after
                    // endObject.
                    deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId", "deviceId",
                            reader)
                }
                1 -> {
                    itemId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("itemId", "itemId",
                            reader)
                }
                2 -> {
                    offsetMs = longAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    catalogType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    primaryContentId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffffe3 is every bit set except 2, 3 and 4, so this branch runs only when all three
        // optional keys were present.
        if (mask0 == 0xffffffe3.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return HeartbeatRequest(
                    deviceId = deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader),
                    itemId = itemId ?: throw Util.missingProperty("itemId", "itemId", reader),
                    offsetMs = offsetMs,
                    catalogType = catalogType,
                    primaryContentId = primaryContentId
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<HeartbeatRequest> = this.cachedConstructor ?:
                    HeartbeatRequest::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Long::class.javaObjectType, String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER) 
                        .also { this.cachedConstructor = it }
            // Set mask bits tell the constructor to use the declared default for that parameter;
            // for example, JSON with only offset leaves mask 0xfffffffb, so catalog type and
            // primary content id become null.
            return localConstructor.newInstance(
                    deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader),
                    itemId ?: throw Util.missingProperty("itemId", "itemId", reader),
                    offsetMs,
                    catalogType,
                    primaryContentId,
                    mask0,
                    /* DefaultConstructorMarker */ null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: HeartbeatRequest?) {
        // A null request cannot be written; callers wrap this adapter in nullSafe to allow it.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("deviceId")
        stringAdapter.toJson(writer, value.deviceId)
        writer.name("itemId")
        stringAdapter.toJson(writer, value.itemId)
        writer.name("offset")
        longAdapter.toJson(writer, value.offsetMs)
        writer.name("cty")
        nullableStringAdapter.toJson(writer, value.catalogType)
        writer.name("prid")
        nullableStringAdapter.toJson(writer, value.primaryContentId)
        writer.endObject()
    }

    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("HeartbeatRequest").append(')')
        }
}
