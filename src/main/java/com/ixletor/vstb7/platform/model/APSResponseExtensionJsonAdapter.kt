/*
 * Converts APSResponseExtension to and from a JSON object with two required string-list fields,
 * reading the keys in any order and skipping unknown ones. One list adapter from the Moshi
 * instance serves both fields because they share the type List<String>.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class APSResponseExtensionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<APSResponseExtension>() {
    /**
     * selectName returns 0 for "amznregion", 1 for "amznbrmId" and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("amznregion", "amznbrmId")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "regions")

    /**
     * Capacity 42 fits the result exactly: 21 characters of prefix, 20 for the class name and the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("APSResponseExtension").append(')')
    }

    override fun fromJson(reader: JsonReader): APSResponseExtension {
        var regions: List<String>? = null
        var brmIDs: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier list; an explicit null throws here rather
                // than leaving the field unset.
                0 -> regions = listOfStringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("regions", "amznregion", reader)

                1 -> brmIDs = listOfStringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("brmIDs", "amznbrmId", reader)

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing key throws; regions is checked first, so when both keys are absent the error
        // names regions.
        return APSResponseExtension(
            regions = regions ?: throw Util.missingProperty("regions", "amznregion", reader),
            brmIDs = brmIDs ?: throw Util.missingProperty("brmIDs", "amznbrmId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: APSResponseExtension?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("amznregion")
        listOfStringAdapter.toJson(writer, value_.regions)
        writer.name("amznbrmId")
        listOfStringAdapter.toJson(writer, value_.brmIDs)
        writer.endObject()
    }
}
