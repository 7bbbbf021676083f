/*
 * Converts APSSeatBid to and from a JSON object whose only recognised key, "bid", holds the
 * required list of bids. Element handling is left to the List<APSBid> adapter taken from the Moshi
 * instance.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class APSSeatBidJsonAdapter(
    moshi: Moshi
) : JsonAdapter<APSSeatBid>() {
    private val options: JsonReader.Options = JsonReader.Options.of("bid")

    private val listOfAPSBidAdapter: JsonAdapter<List<APSBid>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, APSBid::class.java), emptySet(),
            "bids")

    /**
     * Capacity 32 = 21-character prefix + 10-character name + ')'.
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("APSSeatBid").append(')')
    }

    override fun fromJson(reader: JsonReader): APSSeatBid {
        var bids: List<APSBid>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null fails here, a missing key fails at construction below, and
                // other keys are skipped along with their values.
                0 -> bids = listOfAPSBidAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("bids", "bid", reader)

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return APSSeatBid(
            bids = bids ?: throw Util.missingProperty("bids", "bid", reader)
        )
    }

    /**
     * Null input throws; callers that need null output must wrap this adapter with nullSafe(), as
     * the message says.
     */
    override fun toJson(writer: JsonWriter, value_: APSSeatBid?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("bid")
        listOfAPSBidAdapter.toJson(writer, value_.bids)
        writer.endObject()
    }
}
