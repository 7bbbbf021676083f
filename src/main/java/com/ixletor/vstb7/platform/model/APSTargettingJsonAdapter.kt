/*
 * Converts APSTargetting to and from a JSON object with one required key, "amznslots", holding a
 * list of strings; any other key is read past and dropped.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class APSTargettingJsonAdapter(
    moshi: Moshi
) : JsonAdapter<APSTargetting>() {
    private val options: JsonReader.Options = JsonReader.Options.of("amznslots")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "slots")

    /**
     * Capacity 35 = 21-character prefix + 13-character class name + ')'.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("APSTargetting").append(')')
    }

    override fun fromJson(reader: JsonReader): APSTargetting {
        var slots: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated "amznslots" key replaces the earlier list; an explicit null throws at
                // once.
                0 -> slots = listOfStringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("slots", "amznslots", reader)

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If slots is still null here, the key never appeared, and it is reported as a missing
        // property rather than an unexpected null.
        return APSTargetting(
            slots = slots ?: throw Util.missingProperty("slots", "amznslots", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: APSTargetting?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("amznslots")
        // The list is written as it is, so an empty list becomes an empty JSON array.
        listOfStringAdapter.toJson(writer, value_.slots)
        writer.endObject()
    }
}
