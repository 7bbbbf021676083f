/*
 * Converts CdnBandwidthEstimationSettings to and from a JSON object with one Long key and two
 * Double keys. fromJson accepts the keys in any order and clears one mask bit for each key it
 * finds. If all three keys were present it calls the primary constructor. Otherwise it calls the
 * reflective Kotlin defaults constructor, cached in constructorRef, so omitted keys get the data
 * class defaults. toJson writes all three keys in a fixed order, including values equal to their
 * defaults.
 */
package com.npaw.balancer.models.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CdnBandwidthEstimationSettingsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CdnBandwidthEstimationSettings>() {
    @Volatile
    private var constructorRef: Constructor<CdnBandwidthEstimationSettings>? = null

    /**
     * The index order here defines the when branches 0, 1 and 2 below.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("lastMeasurementWeight", "minimumDurationSinceLastUsedForTrialMilliseconds",
                "maximumRelativeDeltaForTrial")

    /**
     * Both Double properties share this adapter.
     */
    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.javaPrimitiveType, emptySet(), "lastMeasurementWeight")

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.javaPrimitiveType, emptySet(),
                "minimumDurationSinceLastUsedForTrialMilliseconds")

    override fun toString(): String =
        buildString(52) {
            append("GeneratedJsonAdapter(").append("CdnBandwidthEstimationSettings").append(')')
        }

    override fun fromJson(reader: JsonReader): CdnBandwidthEstimationSettings {
        reader.beginObject()
        // These start values are ignored for absent keys because those keys' mask bits stay set.
        var lastMeasurementWeight: Double = 0.0
        var minimumDurationSinceLastUsedForTrialMilliseconds: Long = 0L
        var maximumRelativeDeltaForTrial: Double = 0.0
        // Bits of properties that were not read stay set, so the defaults constructor fills them in
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    lastMeasurementWeight = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("lastMeasurementWeight", "lastMeasurementWeight", reader)
                    // Clears bit 0; key 1 clears bit 1 and key 2 clears bit 2.
                    mask = mask and 1.inv()
                }
                1 -> {
                    minimumDurationSinceLastUsedForTrialMilliseconds = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("minimumDurationSinceLastUsedForTrialMilliseconds",
                                "minimumDurationSinceLastUsedForTrialMilliseconds", reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    maximumRelativeDeltaForTrial = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("maximumRelativeDeltaForTrial",
                                "maximumRelativeDeltaForTrial", reader)
                    mask = mask and 4.inv()
                }
                else -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -8 is -1 with the low three bits cleared, meaning every key was present.
        if (mask == -8) {
            return CdnBandwidthEstimationSettings(lastMeasurementWeight =
                    lastMeasurementWeight, minimumDurationSinceLastUsedForTrialMilliseconds =
                    minimumDurationSinceLastUsedForTrialMilliseconds, maximumRelativeDeltaForTrial
                    = maximumRelativeDeltaForTrial)
        }
        // The parameter list is the three properties, then the Int mask, then the
        // DefaultConstructorMarker.
        val localConstructor: Constructor<CdnBandwidthEstimationSettings> = this.constructorRef
            ?: CdnBandwidthEstimationSettings::class.java.getDeclaredConstructor(Double::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType, Double::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Example: {"lastMeasurementWeight":0.7} leaves mask -2, so the constructor keeps 0.7 but
        // fills 30000 and 0.2 for the two missing values.
        return localConstructor.newInstance(lastMeasurementWeight,
                minimumDurationSinceLastUsedForTrialMilliseconds, maximumRelativeDeltaForTrial, mask, null)
    }

    override fun toJson(writer: JsonWriter, value_: CdnBandwidthEstimationSettings?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("lastMeasurementWeight")
        doubleAdapter.toJson(writer, value_.lastMeasurementWeight)
        writer.name("minimumDurationSinceLastUsedForTrialMilliseconds")
        longAdapter.toJson(writer, value_.minimumDurationSinceLastUsedForTrialMilliseconds)
        writer.name("maximumRelativeDeltaForTrial")
        doubleAdapter.toJson(writer, value_.maximumRelativeDeltaForTrial)
        writer.endObject()
    }
}
