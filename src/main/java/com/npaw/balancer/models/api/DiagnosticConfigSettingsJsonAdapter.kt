/*
 * Converts DiagnosticConfigSettings to and from JSON with Moshi, reading the JSON key "timeout"
 * into reportTriggerTimeoutMilliseconds. fromJson tracks in a bit mask which of the five keys
 * appeared. If all appeared, it calls the primary constructor. Otherwise it hands the mask to
 * Kotlin's default-arguments constructor, found by reflection once and cached, so missing keys
 * take the data class defaults. toJson writes all five keys.
 */
package com.npaw.balancer.models.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("LocalVariableName")
class DiagnosticConfigSettingsJsonAdapter(moshi: Moshi) : JsonAdapter<DiagnosticConfigSettings>() {
    /**
     * Reflective default-arguments constructor, looked up on the first decode with a missing key
     * and reused afterwards. It is volatile so the stored handle is visible across threads.
     */
    @Volatile
    private var constructorRef: Constructor<DiagnosticConfigSettings>? = null

    /**
     * The index of each name is what selectName returns, and it selects both the branch and the
     * mask bit in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "balancerEnabled",
        "videoAnalyticsEnabled",
        "adAnalyticsEnabled",
        "appAnalyticsEnabled",
        "timeout"
    )

    /**
     * One Boolean adapter serves all four flags. A JSON null for any of them throws rather than
     * falling back to false.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "balancerEnabled")

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "reportTriggerTimeoutMilliseconds")

    override fun toString(): String {
        return buildString(46) { append("GeneratedJsonAdapter(").append("DiagnosticConfigSettings").append(')') }
    }

    override fun fromJson(reader: JsonReader): DiagnosticConfigSettings {
        // These starting values are placeholders only. When a key is missing, its mask bit stays
        // set and the constructor substitutes the class default, so timeout becomes 300,000 rather
        // than 0.
        var balancerEnabled = false
        var videoAnalyticsEnabled = false
        var adAnalyticsEnabled = false
        var appAnalyticsEnabled = false
        var reportTriggerTimeoutMilliseconds = 0L
        // Each property read clears its bit; bits still set mark properties that take their defaults
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    balancerEnabled = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("balancerEnabled", "balancerEnabled", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    videoAnalyticsEnabled = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("videoAnalyticsEnabled", "videoAnalyticsEnabled", reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    adAnalyticsEnabled = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("adAnalyticsEnabled", "adAnalyticsEnabled", reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    appAnalyticsEnabled = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("appAnalyticsEnabled", "appAnalyticsEnabled", reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    reportTriggerTimeoutMilliseconds = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "reportTriggerTimeoutMilliseconds", "timeout", reader
                        )
                    mask = mask and 0x10.inv()
                }
                -1 -> {
                    // An unrecognised key is dropped together with its value, nested objects
                    // included, so extra fields in the payload do not fail decoding.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -32 is -1 with the low five bits cleared, meaning every key was read. Example:
        // {"balancerEnabled": true} clears only bit 0, giving mask -2. The reflective path then
        // runs, and the other four properties take false, false, false and 300,000.
        if (mask == -32) {
            return DiagnosticConfigSettings(
                balancerEnabled = balancerEnabled,
                videoAnalyticsEnabled = videoAnalyticsEnabled,
                adAnalyticsEnabled = adAnalyticsEnabled,
                appAnalyticsEnabled = appAnalyticsEnabled,
                reportTriggerTimeoutMilliseconds = reportTriggerTimeoutMilliseconds
            )
        }
        // Missing properties: use the synthetic default-arguments constructor
        val localConstructor: Constructor<DiagnosticConfigSettings> = this.constructorRef
            ?: DiagnosticConfigSettings::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                Long::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Argument order must match the parameter types above. The mask marks the defaulted
        // parameters, and the trailing null fills the marker parameter.
        return localConstructor.newInstance(
            balancerEnabled,
            videoAnalyticsEnabled,
            adAnalyticsEnabled,
            appAnalyticsEnabled,
            reportTriggerTimeoutMilliseconds,
            mask,
            null
        )
    }

    /**
     * Throws on a null value instead of writing JSON null. Every property is written, including
     * flags still at false, so the output always carries all five keys.
     */
    override fun toJson(writer: JsonWriter, value: DiagnosticConfigSettings?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("balancerEnabled")
        booleanAdapter.toJson(writer, value.balancerEnabled)
        writer.name("videoAnalyticsEnabled")
        booleanAdapter.toJson(writer, value.videoAnalyticsEnabled)
        writer.name("adAnalyticsEnabled")
        booleanAdapter.toJson(writer, value.adAnalyticsEnabled)
        writer.name("appAnalyticsEnabled")
        booleanAdapter.toJson(writer, value.appAnalyticsEnabled)
        writer.name("timeout")
        longAdapter.toJson(writer, value.reportTriggerTimeoutMilliseconds)
        writer.endObject()
    }
}
