/*
 * Converts APSBid to and from JSON, mapping the key ext to bidExtension and impid to impID.
 * fromJson walks the object once, routes each known key by its index in options to a delegate
 * adapter and skips the rest. It then demands both values before calling the constructor. toJson
 * writes ext and then impid, always in that order.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class APSBidJsonAdapter(
    moshi: Moshi
) : JsonAdapter<APSBid>() {
    /**
     * Index 0 is ext and index 1 is impid; the when branches in fromJson rely on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ext", "impid")

    private val aPSBidExtensionAdapter: JsonAdapter<APSBidExtension> =
        moshi.adapter(APSBidExtension::class.java, emptySet(), "bidExtension")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "impID")

    /**
     * The capacity of 28 is 21 prefix characters, 6 for APSBid and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("APSBid").append(')')
    }

    override fun fromJson(reader: JsonReader): APSBid {
        var bidExtension: APSBidExtension? = null
        var impID: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    bidExtension = aPSBidExtensionAdapter.fromJson(reader)
                    if (bidExtension == null) {
                        throw Util.unexpectedNull("bidExtension", "ext", reader)
                    }
                }
                1 -> {
                    impID = stringAdapter.fromJson(reader)
                    if (impID == null) {
                        throw Util.unexpectedNull("impID", "impid", reader)
                    }
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both keys are required and neither has a default: an object missing either one throws
        // here, after the whole object has been consumed.
        if (bidExtension == null) {
            throw Util.missingProperty("bidExtension", "ext", reader)
        }
        if (impID == null) {
            throw Util.missingProperty("impID", "impid", reader)
        }
        return APSBid(
            bidExtension = bidExtension,
            impID = impID
        )
    }

    /**
     * Null input throws NullPointerException instead of writing JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: APSBid?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ext")
        aPSBidExtensionAdapter.toJson(writer, value_.bidExtension)
        writer.name("impid")
        stringAdapter.toJson(writer, value_.impID)
        writer.endObject()
    }
}
