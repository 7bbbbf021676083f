/*
 * Converts MediaTailorAdCuePoint to and from JSON with Moshi. fromJson matches each key against
 * options, reads its value with one of the per-type adapters built in the constructor, and records
 * in mask which defaulted fields were seen. If any defaulted key was absent, it looks up the
 * Kotlin defaults constructor, caches it, and calls it so the class's own defaults apply;
 * otherwise it calls the constructor directly. toJson writes all eight keys in a fixed order. The
 * only state each instance holds is the adapters and the cached constructor.
 */
package com.ixletor.vstb7.player.ad.mediatailor.internal.ad.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class MediaTailorAdCuePointJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MediaTailorAdCuePoint>() {
    /**
     * selectName returns a key's position in this list, so the order must match the when branches
     * in fromJson. "duration" and "start" are the JSON names of durationMs and startTimeOffsetMs.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "duration", "start", "isSkippable", "skipOffsetMs", "companionAd", "title", "availId")

    /**
     * One nullable String adapter serves id, title and availId.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "id")

    /**
     * Used only for the two required fields, durationMs and startTimeOffsetMs.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
        emptySet(), "durationMs")

    private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
        emptySet(), "isSkippable")

    /**
     * Boxed Double adapter, so skipOffsetMs can hold a JSON null.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "skipOffsetMs")

    private val companionAdAdapter: JsonAdapter<WebCompanionAd?> = moshi.adapter(WebCompanionAd::class.java, emptySet(), "companionAd")

    @Volatile
    private var constructorRef: Constructor<MediaTailorAdCuePoint>? = null

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("MediaTailorAdCuePoint").append(')')
    }

    override fun fromJson(reader: JsonReader): MediaTailorAdCuePoint {
        var id: String? = null
        var durationMs: Double? = null
        var startTimeOffsetMs: Double? = null
        var isSkippable: Boolean? = null
        var skipOffsetMs: Double? = null
        var companionAd: WebCompanionAd? = null
        var title: String? = null
        var availId: String? = null
        // Starts with every bit set. Each defaulted field clears its own bit when its key appears:
        // bit 0 for id, then bits 3 to 7 for isSkippable, skipOffsetMs, companionAd, title and
        // availId. Bits 1 and 2 (duration, start) are never cleared because those fields have no
        // defaults.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                // If a required field's value is JSON null, reading fails here with
                // unexpectedNull, which names both the Kotlin property and the JSON key.
                1 -> {
                    durationMs = doubleAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("durationMs", "duration", reader)
                }
                2 -> startTimeOffsetMs = doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("startTimeOffsetMs", "start", reader)
                3 -> {
                    isSkippable = booleanAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    // An explicit JSON null stores null here and clears the bit, so the class
                    // default of -1.0 is used only when the key is absent.
                    skipOffsetMs = nullableDoubleAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    companionAd = companionAdAdapter.fromJson(reader)
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    title = stringAdapter.fromJson(reader)
                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> {
                    availId = stringAdapter.fromJson(reader)
                    mask = mask and 0xffffff7f.toInt()
                }
                // Unknown name, skip
                -1 -> {
                    // Unknown keys are read and discarded, so extra fields in the input do not
                    // make parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffff06 leaves only bits 1 and 2 set, which happens only when all six defaulted keys
        // were present. For example, JSON without "title" keeps bit 6 set and gives 0xffffff46, so
        // the reflective path runs and title takes its default. A missing duration or start throws
        // missingProperty on either path.
        if (mask == 0xffffff06.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST") return MediaTailorAdCuePoint(id = id, durationMs = durationMs
                    ?: throw Util.missingProperty("durationMs", "duration", reader),
                    startTimeOffsetMs = startTimeOffsetMs
                            ?: throw Util.missingProperty("startTimeOffsetMs", "start", reader),
                    isSkippable = isSkippable, skipOffsetMs = skipOffsetMs,
                    companionAd = companionAd, title = title, availId = availId)
        }
        // Reflectively invoke the synthetic defaults constructor marked with DefaultConstructorMarker
        @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<MediaTailorAdCuePoint> ?=
                this.constructorRef
        // The parameter types list the eight properties in order, then the int mask and the
        // marker. Any change to the class's properties needs the same change here, or the lookup
        // throws NoSuchMethodException.
        val constructor: Constructor<MediaTailorAdCuePoint> = localConstructor
                ?: MediaTailorAdCuePoint::class.java.getDeclaredConstructor(
                    String::class.java,
                    Double::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                    Boolean::class.javaObjectType,
                    Double::class.javaObjectType,
                    WebCompanionAd::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Each set bit in mask tells the defaults constructor to ignore the value passed in and
        // use the declared default. The trailing null fills the marker parameter.
        return constructor.newInstance(id, durationMs
                                               ?: throw Util.missingProperty("durationMs", "duration", reader),
                                               startTimeOffsetMs
                                                       ?: throw Util.missingProperty("startTimeOffsetMs",
                                                                                     "start", reader),
                                               isSkippable, skipOffsetMs, companionAd, title, availId,
                                               mask, null)
    }


    @Suppress("ReplaceNotNullAssertionWithElvisReturn")
    override fun toJson(
        writer: JsonWriter, value_: MediaTailorAdCuePoint?
    ): Unit = writer.run {
        // A null value is rejected, not written as JSON null. Callers handle nullable values by
        // wrapping this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Keys are written under the same JSON names that fromJson reads, so fromJson can read the
        // output back.
        beginObject()
        name("id")
        stringAdapter.toJson(this, value_.id)
        name("duration")
        doubleAdapter.toJson(this, value_.durationMs)
        name("start")
        doubleAdapter.toJson(this, value_.startTimeOffsetMs)
        name("isSkippable")
        booleanAdapter.toJson(this, value_.isSkippable)
        name("skipOffsetMs")
        nullableDoubleAdapter.toJson(this, value_.skipOffsetMs)
        name("companionAd")
        companionAdAdapter.toJson(this, value_.companionAd)
        name("title")
        stringAdapter.toJson(this, value_.title)
        name("availId")
        stringAdapter.toJson(this, value_.availId)
        endObject()
    }

}
