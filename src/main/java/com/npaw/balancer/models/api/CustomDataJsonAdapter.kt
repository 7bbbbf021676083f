/*
 * Converts CustomData to and from a JSON object with Moshi, mapping JSON keys such as
 * "cdnBWEstimation" and "diagnosticTool" onto differently named properties. Each property goes
 * through a nested Moshi adapter built once in the constructor. fromJson records in a bit mask
 * which keys were read. If all six were read, it calls the primary constructor directly. Otherwise
 * it passes the mask to Kotlin's default-arguments constructor, which is looked up by reflection
 * once and cached. toJson writes all six keys in a fixed order.
 */
package com.npaw.balancer.models.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("LocalVariableName")
class CustomDataJsonAdapter(moshi: Moshi) : JsonAdapter<CustomData>() {
    /**
     * Cached reflective handle to the default-arguments constructor, filled on the first decode
     * that has a missing key. It is volatile so a stored handle is visible to other threads, and
     * concurrent first calls may each look it up and store an equivalent value.
     */
    @Volatile
    private var constructorRef: Constructor<CustomData>? = null

    /**
     * The position of each name is the index selectName returns, and the when branches in fromJson
     * match on those indices, so reordering these names means reordering the branches and mask
     * bits too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("latencyProbe",
            "cdnBWEstimation",
            "bolina", "cdnTimeout", "diagnosticTool", "options")

    private val nullableMapOfStringNullableAnyAdapter: JsonAdapter<Map<String, Any?>?> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
                    Any::class.java), emptySet(), "options")

    private val latencyProbeSettingsAdapter: JsonAdapter<LatencyProbeSettings> =
            moshi.adapter(LatencyProbeSettings::class.java, emptySet(), "latencyProbeSettings")

    private val cdnBandwidthEstimationSettingsAdapter:
            JsonAdapter<CdnBandwidthEstimationSettings> =
            moshi.adapter(CdnBandwidthEstimationSettings::class.java, emptySet(),
                    "cdnBandwidthEstimationSettings")

    private val bolinaSettingsAdapter: JsonAdapter<BolinaSettings> =
            moshi.adapter(BolinaSettings::class.java, emptySet(), "bolinaSettings")

    private val cdnTimeoutSettingsAdapter: JsonAdapter<CdnTimeoutSettings> =
            moshi.adapter(CdnTimeoutSettings::class.java, emptySet(), "cdnTimeoutSettings")

    private val nullableDiagnosticConfigSettingsAdapter: JsonAdapter<DiagnosticConfigSettings?> =
        moshi.adapter(DiagnosticConfigSettings::class.java, emptySet(), "diagnosticConfigSettings")

    override fun toString(): String {
        return buildString(32) {
            append("GeneratedJsonAdapter(").append("CustomData").append(')')
        }
    }

    /**
     * Reads one JSON object. A key present with JSON null throws for the four required settings
     * but is accepted for diagnosticTool and options. A repeated key overwrites the earlier value.
     */
    override fun fromJson(reader: JsonReader): CustomData {
        var latencyProbeSettings: LatencyProbeSettings? = null
        var cdnBandwidthEstimationSettings: CdnBandwidthEstimationSettings? = null
        var bolinaSettings: BolinaSettings? = null
        var cdnTimeoutSettings: CdnTimeoutSettings? = null
        var diagnosticConfigSettings: DiagnosticConfigSettings? = null
        var options: Map<String, Any?>? = null
        // Each property read clears its bit; bits still set mark properties that take their defaults
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // -1 means the key is not in options, so the name and its whole value are skipped and
            // decoding continues at the next key.
            when (reader.selectName(this.options)) {
                0 -> {
                    latencyProbeSettings = this.latencyProbeSettingsAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("latencyProbeSettings", "latencyProbe", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    cdnBandwidthEstimationSettings =
                            this.cdnBandwidthEstimationSettingsAdapter.fromJson(reader)
                                    ?: throw Util.unexpectedNull("cdnBandwidthEstimationSettings",
                                            "cdnBWEstimation", reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    bolinaSettings = this.bolinaSettingsAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("bolinaSettings", "bolina", reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    cdnTimeoutSettings = this.cdnTimeoutSettingsAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("cdnTimeoutSettings", "cdnTimeout", reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    // An explicit JSON null still clears bit 4, so the constructor receives null
                    // here instead of the class default for this property.
                    diagnosticConfigSettings = this.nullableDiagnosticConfigSettingsAdapter.fromJson(reader)
                    // nullable value
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    options = this.nullableMapOfStringNullableAnyAdapter.fromJson(reader)
                    // nullable value
                    mask = mask and 0x20.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -64 is -1 with the low six bits cleared, meaning every key was read. Example: if only
        // "bolina" is absent, bit 2 stays set and mask is -60. Decoding then takes the reflective
        // path below, and bit 2 tells the constructor to use the default for bolinaSettings.
        if (mask == -64) {
            // Reaching here proves the four required settings were each read and non-null, so
            // these casts hold.
            return CustomData(
                latencyProbeSettings = latencyProbeSettings as LatencyProbeSettings,
                cdnBandwidthEstimationSettings = cdnBandwidthEstimationSettings as CdnBandwidthEstimationSettings,
                bolinaSettings = bolinaSettings as BolinaSettings,
                cdnTimeoutSettings = cdnTimeoutSettings as CdnTimeoutSettings,
                diagnosticConfigSettings = diagnosticConfigSettings,
                options = options
            )
        }
        // Missing properties: use the synthetic default-arguments constructor
        val localConstructor: Constructor<CustomData> = this.constructorRef
                ?: CustomData::class.java.getDeclaredConstructor(
                        LatencyProbeSettings::class.java,
                        CdnBandwidthEstimationSettings::class.java,
                        BolinaSettings::class.java,
                        CdnTimeoutSettings::class.java,
                        DiagnosticConfigSettings::class.java,
                        Map::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
        // Argument order must match the parameter types passed to getDeclaredConstructor. The mask
        // selects which arguments are replaced by defaults, and the final null fills the marker
        // parameter.
        return localConstructor.newInstance(
                latencyProbeSettings,
                cdnBandwidthEstimationSettings,
                bolinaSettings,
                cdnTimeoutSettings,
                diagnosticConfigSettings,
                options,
                mask,
                null
        )
    }

    /**
     * Rejects a null value with NullPointerException, so callers that need null must wrap the
     * adapter with nullSafe(). Keys are written under the same names fromJson reads, so this
     * adapter can read its own output back.
     */
    override fun toJson(writer: JsonWriter, value: CustomData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("latencyProbe")
        this.latencyProbeSettingsAdapter.toJson(writer, value.latencyProbeSettings)
        writer.name("cdnBWEstimation")
        this.cdnBandwidthEstimationSettingsAdapter.toJson(writer,
                value.cdnBandwidthEstimationSettings)
        writer.name("bolina")
        this.bolinaSettingsAdapter.toJson(writer, value.bolinaSettings)
        writer.name("cdnTimeout")
        this.cdnTimeoutSettingsAdapter.toJson(writer, value.cdnTimeoutSettings)
        writer.name("diagnosticTool")
        this.nullableDiagnosticConfigSettingsAdapter.toJson(writer, value.diagnosticConfigSettings)
        writer.name("options")
        this.nullableMapOfStringNullableAnyAdapter.toJson(writer, value.options)
        writer.endObject()
    }
}
