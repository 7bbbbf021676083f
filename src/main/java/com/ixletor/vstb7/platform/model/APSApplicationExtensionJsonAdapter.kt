/*
 * Reads and writes APSApplicationExtension as a JSON object with Moshi, using a string adapter for
 * the domain and a nullable Map<String, Any> adapter for custom extensions. fromJson records in a
 * bit mask whether customExtensions appeared. If it did, the public constructor is called
 * directly. If not, the defaults constructor is found by reflection once, cached in a volatile
 * field and given the mask so that Kotlin applies the null default. toJson writes both keys in a
 * fixed order.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class APSApplicationExtensionJsonAdapter(moshi: Moshi) : JsonAdapter<APSApplicationExtension>() {
    /**
     * Index 0 is the domain and index 1 is customExtensions, and the when branches in fromJson
     * depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("inventorypartnerdomain", "customExtensions")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(),
        "inventoryPartnerDomain")
    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> = moshi.adapter(Types.newParameterizedType(Map::class.java,
        String::class.java, Any::class.java), emptySet(), "customExtensions")

    /**
     * Volatile so that a constructor cached by one thread is seen by others. If two threads race,
     * both only repeat the same reflective lookup.
     */
    @Volatile
    private var constructorRef: Constructor<APSApplicationExtension>? = null

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("APSApplicationExtension").append(')')
    }

    override fun fromJson(reader: JsonReader): APSApplicationExtension {
        var inventoryPartnerDomain: String? = null
        var customExtensions: Map<String, Any>? = null
        // All bits set means every defaulted parameter is missing. Bit 1 (value 2) stands for
        // customExtensions, so clearing it gives -3.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // A JSON null for the domain throws at once.
                0 -> inventoryPartnerDomain = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("inventoryPartnerDomain",
                    "inventorypartnerdomain", reader)
                1 -> {
                    // Seeing the key clears its bit even when its value is JSON null, so an
                    // explicit null is passed through as read.
                    customExtensions = this.nullableMapOfStringAnyAdapter.fromJson(reader)
                    // Clear the bit of the defaulted customExtensions parameter
                    mask0 = -3
                }
                -1 -> {
                    // Keys outside the option list are skipped along with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        // mask0 is only ever -1 or -3, so this branch means customExtensions was present.
        if (mask0 == -3) {
            // Every parameter with a default was read, call the constructor directly
            return APSApplicationExtension(
                    inventoryPartnerDomain ?: throw Util.missingProperty("inventoryPartnerDomain", "inventorypartnerdomain", reader),
                    customExtensions)
        }
        // Otherwise go through the synthetic defaults constructor
        val localConstructor: Constructor<APSApplicationExtension> = this.constructorRef
            ?: APSApplicationExtension::class.java.getDeclaredConstructor(String::class.java, Map::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // With mask -1 the defaults constructor replaces customExtensions with its default. The
        // final null fills the marker parameter, and a missing domain throws before the call.
        return localConstructor.newInstance(
                inventoryPartnerDomain ?: throw Util.missingProperty("inventoryPartnerDomain", "inventorypartnerdomain", reader),
                customExtensions,
                mask0,
                null)
    }

    override fun toJson(writer: JsonWriter, value_: APSApplicationExtension?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("inventorypartnerdomain")
        this.stringAdapter.toJson(writer, value_.inventoryPartnerDomain)
        writer.name("customExtensions")
        this.nullableMapOfStringAnyAdapter.toJson(writer, value_.customExtensions)
        writer.endObject()
    }
}
