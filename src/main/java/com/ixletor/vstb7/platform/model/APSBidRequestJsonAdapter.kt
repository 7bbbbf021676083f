/*
 * Converts APSBidRequest objects to and from JSON with Moshi, mapping the JSON keys id, app,
 * device, imp, regs and customExtensions onto the class's properties. Each property is read and
 * written by a child adapter taken from the shared Moshi instance at construction. fromJson
 * collects values into locals, then calls the primary constructor if both optional keys were
 * present. Otherwise it calls the Kotlin defaults constructor by reflection and caches it in
 * constructorRef. The four non-nullable properties must appear with non-null values, or reading
 * fails.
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
 * Bid request Moshi adapter.
 */
internal class APSBidRequestJsonAdapter(moshi: Moshi) : JsonAdapter<APSBidRequest>() {
    @Volatile
    private var constructorRef: Constructor<APSBidRequest>? = null

    /**
     * selectName returns a key's index in this list, so this order must match the branches in
     * fromJson; for example "imp" is index 3 and fills videoImpressions.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "app", "device", "imp", "regs", "customExtensions")

    /**
     * Nullable String adapter, so an explicit JSON null for id is accepted. The last argument
     * names the property in Moshi error messages.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, setOf(), "id")

    private val aPSApplicationAdapter: JsonAdapter<APSApplication> =
        moshi.adapter(APSApplication::class.java, setOf(), "application")

    private val aPSDeviceInfoAdapter: JsonAdapter<APSDeviceInfo> =
        moshi.adapter(APSDeviceInfo::class.java, setOf(), "device")

    private val listOfAPSVideoImpressionAdapter: JsonAdapter<List<APSVideoImpression>> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableList::class.java,
                APSVideoImpression::class.java,
            ),
            setOf(),
            "videoImpressions",
        )

    private val aPSRegulationAdapter: JsonAdapter<APSRegulation> =
        moshi.adapter(APSRegulation::class.java, setOf(), "regulation")

    /**
     * Nullable, unlike the four object adapters, so customExtensions may be null both when reading
     * and when writing.
     */
    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
        moshi.adapter(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                Any::class.java,
            ),
            setOf(),
            "customExtensions",
        )

    override fun toString(): String {
        return "GeneratedJsonAdapter(APSBidRequest)"
    }

    override fun fromJson(reader: JsonReader): APSBidRequest {
        // Bits cleared here mark optional properties present in the JSON.
        var mask0 = -1
        var id: String? = null

        var application: APSApplication? = null
        var device: APSDeviceInfo? = null
        var videoImpressions: List<APSVideoImpression>? = null
        var regulation: APSRegulation? = null
        var customExtensions: Map<String, Any>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key not in options yields -1 and is skipped. A repeated key overwrites the earlier
            // value.
            when (reader.selectName(options)) {
                0 -> {
                    id = nullableStringAdapter.fromJson(reader)
                    // Bit 0 is cleared even when the value read is null, so an explicit "id": null
                    // reaches the constructor as null instead of the default.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                // Required property: an explicit null throws unexpectedNull here. A key that never
                // appears leaves the local null and is reported later by missingProperty.
                1 ->
                    application =
                        aPSApplicationAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("application", "app", reader)
                2 ->
                    device =
                        aPSDeviceInfoAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("device", "device", reader)
                3 ->
                    videoImpressions =
                        listOfAPSVideoImpressionAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("videoImpressions", "imp", reader)
                4 ->
                    regulation =
                        aPSRegulationAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("regulation", "regs", reader)
                5 -> {
                    customExtensions = nullableMapOfStringAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                -1 -> {
                    // Both calls are needed, so that the unknown name and its whole value are
                    // consumed and the next hasNext sees the following key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffde has exactly bits 0 and 5 cleared, meaning both id and customExtensions were
        // present. Every argument is then known and the primary constructor runs directly; any
        // other mask needs at least one default.
        if (mask0 == 0xffffffde.toInt()) {
            return APSBidRequest(
                id = id,
                application = application
                    ?: throw Util.missingProperty(
                        "application",
                        "app",
                        reader,
                    ),
                device = device ?: throw Util.missingProperty("device", "device", reader),
                videoImpressions = videoImpressions
                    ?: throw Util.missingProperty(
                        "videoImpressions",
                        "imp",
                        reader,
                    ),
                regulation = regulation
                    ?: throw Util.missingProperty(
                        "regulation",
                        "regs",
                        reader,
                    ),
                customExtensions = customExtensions,
            )
        }
        // Missing optional properties: use the defaults constructor.
        val localConstructor: Constructor<APSBidRequest> =
            this.constructorRef
                ?: APSBidRequest::class.java.getDeclaredConstructor(
                    String::class.java,
                    APSApplication::class.java,
                    APSDeviceInfo::class.java,
                    List::class.java,
                    APSRegulation::class.java,
                    Map::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
        // The mask tells the defaults constructor which parameters take their defaults. If only id
        // was read, mask0 is 0xfffffffe and bit 5 is still set, so customExtensions gets its
        // default. The trailing null fills the DEFAULT_CONSTRUCTOR_MARKER slot.
        return localConstructor.newInstance(
            id,
            application
                ?: throw Util.missingProperty(
                    "application",
                    "app",
                    reader,
                ),
            device ?: throw Util.missingProperty("device", "device", reader),
            videoImpressions
                ?: throw Util.missingProperty(
                    "videoImpressions",
                    "imp",
                    reader,
                ),
            regulation
                ?: throw Util.missingProperty(
                    "regulation",
                    "regs",
                    reader,
                ),
            customExtensions,
            mask0,
            null,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: APSBidRequest?,
    ) {
        // Only non-null values are written; a caller that needs to write null must wrap this
        // adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // All six names are written on every call. For a null id or customExtensions, Moshi's
        // serializeNulls setting on the writer decides whether the pair appears.
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("app")
        aPSApplicationAdapter.toJson(writer, value_.application)
        writer.name("device")
        aPSDeviceInfoAdapter.toJson(writer, value_.device)
        writer.name("imp")
        listOfAPSVideoImpressionAdapter.toJson(writer, value_.videoImpressions)
        writer.name("regs")
        aPSRegulationAdapter.toJson(writer, value_.regulation)
        writer.name("customExtensions")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.customExtensions)
        writer.endObject()
    }
}
