/*
 * Reads and writes BolinaSettings as a JSON object with two Int keys. fromJson records which keys
 * appeared in a bit mask. If both appeared it calls the ordinary constructor; otherwise it calls
 * the Kotlin defaults constructor through reflection, which it looks up once and caches. toJson
 * always writes both keys.
 */
package com.npaw.balancer.models.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BolinaSettingsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BolinaSettings>() {
    @Volatile
    private var constructorRef: Constructor<BolinaSettings>? = null

    /**
     * selectName returns the position of the matched key in this list, so this order must match
     * the when branches 0 and 1 in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("minimumQualityRequired", "activationThreshold")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "minimumQualityRequired")

    override fun toString(): String =
        buildString(36) { append("GeneratedJsonAdapter(").append("BolinaSettings").append(')') }

    override fun fromJson(reader: JsonReader): BolinaSettings {
        reader.beginObject()
        // A 0 here reaches the constructor only when the key is absent, and then the key's mask
        // bit is still set, so the constructor uses its own default instead.
        var minimumQualityRequired: Int = 0
        var activationThreshold: Int = 0
        // Bits of properties that were not read stay set, so the defaults constructor fills them in
        var mask = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null throws the error built by unexpectedNull rather than storing 0.
                    minimumQualityRequired = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("minimumQualityRequired",
                                "minimumQualityRequired", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    activationThreshold = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("activationThreshold",
                                "activationThreshold", reader)
                    mask = mask and 2.inv()
                }
                else -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -4 is -1 with bits 0 and 1 cleared, meaning both keys were read and no defaults are
        // needed.
        if (mask == -4) {
            return BolinaSettings(
                minimumQualityRequired = minimumQualityRequired ,
                activationThreshold = activationThreshold)
        }
        val localConstructor: Constructor<BolinaSettings> = this.constructorRef
            ?: BolinaSettings::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Example: {"activationThreshold":3} leaves mask -3 with bit 0 still set, so
        // minimumQualityRequired takes its default; the trailing null fills the marker parameter.
        return localConstructor.newInstance(minimumQualityRequired, activationThreshold, mask, null)
    }

    override fun toJson(writer: JsonWriter, value_: BolinaSettings?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("minimumQualityRequired")
        intAdapter.toJson(writer, value_.minimumQualityRequired)
        writer.name("activationThreshold")
        intAdapter.toJson(writer, value_.activationThreshold)
        writer.endObject()
    }
}
