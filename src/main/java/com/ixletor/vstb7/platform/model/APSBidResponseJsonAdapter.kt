/*
 * Converts APSBidResponse objects to and from JSON with Moshi, mapping ext, cur, instrPixelURL, id
 * and seatbid onto extension, currency, instrPixelURL, id and seatBids. fromJson reads the keys in
 * any order into nullable locals and calls the primary constructor once the object closes. Every
 * property is required, so there is no defaults-constructor path. toJson writes the same five keys
 * through the same child adapters, so the output uses the JSON names rather than the Kotlin
 * property names.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Response Moshi adapter.
 */
internal class APSBidResponseJsonAdapter(moshi: Moshi) : JsonAdapter<APSBidResponse>() {
    /**
     * Index order drives the branches in fromJson: 0 is ext, 1 cur, 2 instrPixelURL, 3 id and 4
     * seatbid.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("ext", "cur", "instrPixelURL", "id", "seatbid")

    private val aPSResponseExtensionAdapter: JsonAdapter<APSResponseExtension> =
        moshi.adapter(APSResponseExtension::class.java, setOf(), "extension")

    /**
     * A single non-nullable String adapter serves currency, instrPixelURL and id, so an explicit
     * JSON null for any of them is rejected.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, setOf(), "currency")

    private val listOfAPSSeatBidAdapter: JsonAdapter<List<APSSeatBid>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                APSSeatBid::class.java,
            ),
            setOf(),
            "seatBids",
        )

    override fun toString(): String {
        return "GeneratedJsonAdapter(APSBidResponse)"
    }

    override fun fromJson(reader: JsonReader): APSBidResponse {
        var extension: APSResponseExtension? = null
        var currency: String? = null
        var instrPixelURL: String? = null
        var id: String? = null
        var seatBids: List<APSSeatBid>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Each branch rejects an explicit null with unexpectedNull. A key that never appears
            // keeps its local at null and is reported below by missingProperty. A repeated key
            // overwrites the earlier value.
            when (reader.selectName(options)) {
                0 ->
                    extension = aPSResponseExtensionAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "extension",
                            "ext",
                            reader,
                        )
                1 ->
                    currency = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "currency",
                            "cur",
                            reader,
                        )
                2 ->
                    instrPixelURL =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "instrPixelURL",
                                "instrPixelURL",
                                reader,
                            )
                3 ->
                    id =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("id", "id", reader)
                4 ->
                    seatBids =
                        listOfAPSSeatBidAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "seatBids",
                                "seatbid",
                                reader,
                            )
                -1 -> {
                    // Consumes both the unknown name and its value, so the loop stays aligned on
                    // the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The arguments are checked in the order written, so when several keys are missing the
        // error names the first of ext, cur, instrPixelURL, id and seatbid that is absent.
        return APSBidResponse(
            extension =
                extension
                    ?: throw Util.missingProperty(
                        "extension",
                        "ext",
                        reader,
                    ),
            currency =
                currency
                    ?: throw Util.missingProperty(
                        "currency",
                        "cur",
                        reader,
                    ),
            instrPixelURL =
                instrPixelURL
                    ?: throw Util.missingProperty(
                        "instrPixelURL",
                        "instrPixelURL",
                        reader,
                    ),
            id = id ?: throw Util.missingProperty("id", "id", reader),
            seatBids =
                seatBids
                    ?: throw Util.missingProperty(
                        "seatBids",
                        "seatbid",
                        reader,
                    ),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: APSBidResponse?,
    ) {
        // Only non-null responses can be written; a nullable caller must wrap this adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in a fixed order under their JSON names, so the output of toJson can be
        // read back by fromJson.
        writer.beginObject()
        writer.name("ext")
        aPSResponseExtensionAdapter.toJson(writer, value_.extension)
        writer.name("cur")
        stringAdapter.toJson(writer, value_.currency)
        writer.name("instrPixelURL")
        stringAdapter.toJson(writer, value_.instrPixelURL)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("seatbid")
        listOfAPSSeatBidAdapter.toJson(writer, value_.seatBids)
        writer.endObject()
    }
}
