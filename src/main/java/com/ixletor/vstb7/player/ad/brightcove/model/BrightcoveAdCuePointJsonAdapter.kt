/*
 * Converts BrightcoveAdCuePoint objects to and from JSON with Moshi. The keys "duration" and
 * "start" map to durationMs and startTimeOffsetMs, and every other key maps to the property of the
 * same name. Reading walks the object once and keeps a bit mask of the defaulted fields it has
 * seen. It then calls the plain constructor if all of them appeared, or otherwise the Kotlin
 * default-arguments constructor, found by reflection and cached. Writing always emits all seven
 * keys in a fixed order, and the nested companionAd goes through the WebCompanionAd adapter that
 * the given Moshi returns.
 */
package com.ixletor.vstb7.player.ad.brightcove.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BrightcoveAdCuePointJsonAdapter(moshi: Moshi) : JsonAdapter<BrightcoveAdCuePoint>() {
    /**
     * The order of keys here sets the index that selectName returns, and the when branches in
     * fromJson depend on it. Reordering this list without renumbering those branches would put
     * values into the wrong fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "id",
            "duration",
            "start",
            "isSkippable",
            "skipOffsetMs",
            "companionAd",
            "title",
        )
    /**
     * Shared by id and title, which are both nullable strings.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "id")
    /**
     * Used for the two required numbers, which fromJson rejects when they are null.
     */
    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.java, emptySet(), "durationMs")
    private val booleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isSkippable")
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "skipOffsetMs")
    private val webCompanionAdAdapter: JsonAdapter<WebCompanionAd?> =
        moshi.adapter(WebCompanionAd::class.java, emptySet(), "companionAd")

    /**
     * Caches the reflected default-arguments constructor. If two threads race, both look up the
     * same constructor, so it makes no difference whose write lands last.
     */
    @Volatile
    private var constructorRef: Constructor<BrightcoveAdCuePoint>? = null

    override fun toString(): String =
        buildString(42) {
            append("GeneratedJsonAdapter(").append("BrightcoveAdCuePoint").append(')')
        }

    override fun fromJson(reader: JsonReader): BrightcoveAdCuePoint {
        reader.beginObject()
        // All bits start set. Reading a defaulted key clears that parameter's bit: id is bit 0,
        // isSkippable 3, skipOffsetMs 4, companionAd 5 and title 6. A bit still set after the loop
        // tells the default constructor to use that parameter's declared default.
        var bitMask: Int = -1
        var id: String? = null
        var durationMs: Double? = null
        var startTimeOffsetMs: Double? = null
        var isSkippable: Boolean? = null
        var skipOffsetMs: Double? = null
        var companionAd: WebCompanionAd? = null
        var title: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed and ignored, so extra fields in the JSON do not
                    // make parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    bitMask = bitMask and 0xfffffffe.toInt()
                }
                // A "duration" key that is present but null fails here with unexpectedNull. A
                // missing key fails only after the loop, with missingProperty.
                1 -> durationMs =
                    doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("durationMs", "duration", reader)
                2 -> startTimeOffsetMs =
                    doubleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("startTimeOffsetMs", "start", reader)
                3 -> {
                    isSkippable = booleanAdapter.fromJson(reader)
                    bitMask = bitMask and 0xfffffff7.toInt()
                }
                4 -> {
                    // An explicit JSON null is kept as null. An absent key instead leaves bit 4
                    // set, which yields the -1.0 default.
                    skipOffsetMs = nullableDoubleAdapter.fromJson(reader)
                    bitMask = bitMask and 0xffffffef.toInt()
                }
                5 -> {
                    companionAd = webCompanionAdAdapter.fromJson(reader)
                    bitMask = bitMask and 0xffffffdf.toInt()
                }
                6 -> {
                    title = stringAdapter.fromJson(reader)
                    bitMask = bitMask and 0xffffffbf.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffff86 is the mask with bits 0, 3, 4, 5 and 6 cleared, which means every defaulted
        // key appeared. In that case the plain constructor receives the values read.
        if (bitMask == 0xffffff86.toInt()) {
            return BrightcoveAdCuePoint(
                id = id,
                durationMs = durationMs ?: throw Util.missingProperty("durationMs", "duration", reader),
                startTimeOffsetMs = startTimeOffsetMs ?: throw Util.missingProperty(
                    "startTimeOffsetMs",
                    "start",
                    reader,
                ),
                isSkippable = isSkippable,
                skipOffsetMs = skipOffsetMs,
                companionAd = companionAd,
                title = title,
            )
        } else {
            // Some defaulted keys were absent, so the synthetic constructor is used. It takes the
            // seven values plus the bit mask and a marker, and it substitutes defaults for the set
            // bits. For example, JSON with only duration and start leaves bitMask at -1, so all
            // five optional fields get their defaults, including skipOffsetMs of -1.0.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<BrightcoveAdCuePoint> =
                this.constructorRef ?: BrightcoveAdCuePoint::class.java.getDeclaredConstructor(
                    String::class.java,
                    Double::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType,
                    Boolean::class.javaObjectType,
                    Double::class.javaObjectType,
                    WebCompanionAd::class.java,
                    String::class.java,
                    Integer.TYPE,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
            // For bits still set, the constructor replaces the nulls passed here with defaults.
            // The two required values are still checked for absence before the call.
            return localConstructor.newInstance(
                id,
                durationMs ?: throw Util.missingProperty("durationMs", "duration", reader),
                startTimeOffsetMs ?: throw Util.missingProperty(
                    "startTimeOffsetMs",
                    "start",
                    reader,
                ),
                isSkippable,
                skipOffsetMs,
                companionAd,
                title,
                bitMask,
                null,
            )
        }
    }

    /**
     * Keys are written in the same order as options. The two time fields use "duration" and
     * "start", so the names match what fromJson reads.
     */
    override fun toJson(writer: JsonWriter, value_: BrightcoveAdCuePoint?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("duration")
        doubleAdapter.toJson(writer, value_.durationMs)
        writer.name("start")
        doubleAdapter.toJson(writer, value_.startTimeOffsetMs)
        writer.name("isSkippable")
        booleanAdapter.toJson(writer, value_.isSkippable)
        writer.name("skipOffsetMs")
        nullableDoubleAdapter.toJson(writer, value_.skipOffsetMs)
        writer.name("companionAd")
        webCompanionAdAdapter.toJson(writer, value_.companionAd)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.endObject()
    }
}
