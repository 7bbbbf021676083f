/*
 * Reads and writes AdBreakInfo as a JSON object through Moshi, with one shared adapter per field
 * type. fromJson matches each name against options, stores values in nullable locals, and records
 * in a bit mask which of the four defaulted properties appeared. The mask then picks a direct
 * constructor call or a reflective call to the synthetic defaults constructor, which is looked up
 * once and cached in constructorRef. toJson writes all eight properties in a fixed order.
 */
package com.ixletor.vstb7.player.ad

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import media.AdPosition

class AdBreakInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AdBreakInfo>() {

    /**
     * The index of each name here is the value selectName returns, so this order must match the
     * when branches in fromJson; moving a name without moving its branch stores values in the
     * wrong field.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("adBreakID",
        "contentTimePosition", "adSequencePosition", "adBreakStartTimeOffsetMs", "remainingTimeMs",
        "durationMs", "totalAds", "adBreakIndex")

    /**
     * A single adapter per type serves every field of that type: stringAdapter for the id,
     * intAdapter for the three Int fields and doubleAdapter for the three Double fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "adBreakID")

    private val contentTimePositionAdapter: JsonAdapter<AdPosition> =
            moshi.adapter<AdPosition>(AdPosition::class.java, emptySet(),
                "contentTimePosition")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
        emptySet(), "adSequencePosition")

    private val doubleAdapter: JsonAdapter<Double> =
            moshi.adapter<Double>(Double::class.javaPrimitiveType, emptySet(),
                "adBreakStartTimeOffsetMs")

    @Volatile
    private var constructorRef: Constructor<AdBreakInfo>? = null

    override fun fromJson(reader: JsonReader): AdBreakInfo {
        var adBreakID: String? = null
        var contentTimePosition: AdPosition? = null
        var adSequencePosition: Int? = null
        // These 0.0 and 0 starting values reach the object only on the direct path, which runs
        // only when all four keys were read; otherwise the defaults constructor substitutes the
        // class defaults of -1.0 and Int.MIN_VALUE.
        var adBreakStartTimeOffsetMs: Double? = 0.0
        var remainingTimeMs: Double? = 0.0
        var durationMs: Double? = 0.0
        var totalAds: Int? = null
        var adBreakIndex: Int? = 0
        // Each bit stands for one constructor parameter by position, and a set bit means use that
        // parameter's default; starting at -1 marks every parameter as defaulted until it is read.
        var mask: Int = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // A key that is present with a JSON null throws unexpectedNull here, while a key that
            // is absent is only caught after the loop, and only for the four properties without
            // defaults.
            when (reader.selectName(options)) {
                0 -> adBreakID = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("adBreakID", "adBreakID", reader)
                1 -> contentTimePosition = contentTimePositionAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("contentTimePosition",
                                "contentTimePosition", reader)
                2 -> adSequencePosition = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("adSequencePosition",
                                "adSequencePosition", reader)
                3 ->  {
                    adBreakStartTimeOffsetMs = doubleAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("adBreakStartTimeOffsetMs",
                                    "adBreakStartTimeOffsetMs", reader)
                    // Clearing bit 3 marks parameter 3 as supplied; the other branches clear bits
                    // 4, 5 and 7 for their parameters in the same way.
                    mask = mask and 0xfffffff7.toInt()
                }
                4 ->  {
                    remainingTimeMs = doubleAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("remainingTimeMs", "remainingTimeMs",
                                    reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 ->  {
                    durationMs = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "durationMs", "durationMs", reader)
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> totalAds = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("totalAds", "totalAds", reader)
                7 -> {
                    adBreakIndex = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "adBreakIndex", "adBreakIndex", reader)
                    mask = mask and 0xffffff7f.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With bits 3, 4, 5 and 7 cleared from -1, the mask is 0xffffff47. For example, if only
        // durationMs was present, the mask is 0xffffffdf, which differs, so the reflective path
        // runs and fills in the three missing defaults.
        if (mask == 0xffffff47.toInt()) {
            // All parameters with defaults are set, invoke the constuctor directly
            return AdBreakInfo(
                adBreakID = adBreakID ?: throw Util.missingProperty("adBreakID", "adBreakID",
                        reader),
                contentTimePosition = contentTimePosition ?: throw Util.missingProperty(
                        "contentTimePosition", "contentTimePosition", reader),
                adSequencePosition = adSequencePosition ?: throw Util.missingProperty(
                        "adSequencePosition", "adSequencePosition", reader),
                adBreakStartTimeOffsetMs = adBreakStartTimeOffsetMs!!,
                remainingTimeMs = remainingTimeMs!!,
                durationMs = durationMs!!,
                totalAds = totalAds ?: throw Util.missingProperty("totalAds", "totalAds", reader),
                adBreakIndex = adBreakIndex!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val constructor = this.constructorRef ?:
                AdBreakInfo::class.java.getDeclaredConstructor(String::class.java,
                            AdPosition::class.java, Int::class.javaPrimitiveType,
                            Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
                            Double::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it }
            // The argument order follows the lookup above: eight property values, then the mask,
            // then null in the marker slot.
            return constructor.newInstance(
                adBreakID ?: throw Util.missingProperty("adBreakID", "adBreakID", reader),
                contentTimePosition ?: throw Util.missingProperty("contentTimePosition",
                        "contentTimePosition", reader),
                adSequencePosition ?: throw Util.missingProperty("adSequencePosition",
                        "adSequencePosition", reader),
                adBreakStartTimeOffsetMs, remainingTimeMs, durationMs,
                totalAds ?: throw Util.missingProperty("totalAds", "totalAds", reader),
                adBreakIndex, mask, null)
        }
    }

    /**
     * A null value throws instead of writing a JSON null, so callers that need nulls must wrap the
     * adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: AdBreakInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("adBreakID")
        stringAdapter.toJson(writer, value.adBreakID)
        writer.name("contentTimePosition")
        contentTimePositionAdapter.toJson(writer, value.contentTimePosition)
        writer.name("adSequencePosition")
        intAdapter.toJson(writer, value.adSequencePosition)
        writer.name("adBreakStartTimeOffsetMs")
        doubleAdapter.toJson(writer, value.adBreakStartTimeOffsetMs)
        writer.name("remainingTimeMs")
        doubleAdapter.toJson(writer, value.remainingTimeMs)
        writer.name("durationMs")
        doubleAdapter.toJson(writer, value.durationMs)
        writer.name("totalAds")
        intAdapter.toJson(writer, value.totalAds)
        writer.name("adBreakIndex")
        intAdapter.toJson(writer, value.adBreakIndex)
        writer.endObject()
    }

    override fun toString(): String {
        // The capacity of 33 is exactly the length of "GeneratedJsonAdapter(AdBreakInfo)": 20
        // characters, plus 1 for the parenthesis, plus 11 for the class name, plus 1 for the
        // closing parenthesis.
        return StringBuilder(33).apply {
            append("GeneratedJsonAdapter(")
            append("AdBreakInfo")
            append(')')
        }.toString()
    }
}
