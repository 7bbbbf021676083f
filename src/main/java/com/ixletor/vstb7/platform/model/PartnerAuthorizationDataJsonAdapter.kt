/*
 * Maps PartnerAuthorizationData to and from a JSON object with contentId, deeplinkUrl and
 * deeplinkToken. Two Moshi string adapters are shared: the non-null one reads both required
 * fields, and the nullable one reads the token. fromJson fills local variables in any field order
 * and ignores unknown names, then checks the required fields before building the object. toJson
 * writes the three names in a fixed order.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PartnerAuthorizationDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PartnerAuthorizationData>() {

    private val options: JsonReader.Options = JsonReader.Options.of("contentId", "deeplinkUrl",
        "deeplinkToken")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "contentID")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "deeplinkToken")

    override fun toString(): String = buildString(46) {
            append("GeneratedJsonAdapter(").append("PartnerAuthorizationData").append(')')
        }

    override fun fromJson(reader: JsonReader): PartnerAuthorizationData {
        reader.beginObject()
        var contentID_: String? = null
        var deeplinkURL_: String? = null
        var deeplinkToken_: String? = null
        while (reader.hasNext()) {
            // Branch numbers follow the order of the names given to options.
            when (reader.selectName(options)) {
                0 -> {
                    contentID_ = stringAdapter.fromJson(reader)
                    if (contentID_ == null) {
                        throw Util.unexpectedNull("contentID", "contentId", reader)
                    }
                }
                1 -> {
                    deeplinkURL_ = stringAdapter.fromJson(reader)
                    if (deeplinkURL_ == null) {
                        throw Util.unexpectedNull("deeplinkURL", "deeplinkUrl", reader)
                    }
                }
                // The token accepts JSON null and stays null when the field is absent, so neither
                // case fails.
                2 -> deeplinkToken_ = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required fields are checked only after the whole object is read; for example,
        // {"contentId":"a"} fails on deeplinkUrl.
        return PartnerAuthorizationData(
            contentID = contentID_ ?: throw Util.missingProperty("contentID", "contentId", reader),
            deeplinkURL = deeplinkURL_ ?: throw Util.missingProperty("deeplinkURL", "deeplinkUrl",
                reader),
            deeplinkToken = deeplinkToken_
        )
    }

    override fun toJson(writer: JsonWriter, value_: PartnerAuthorizationData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                "values.")
        }
        writer.beginObject()
        writer.name("contentId")
        stringAdapter.toJson(writer, value_.contentID)
        writer.name("deeplinkUrl")
        stringAdapter.toJson(writer, value_.deeplinkURL)
        // A null token is passed to the writer, whose serializeNulls setting decides whether the
        // name appears.
        writer.name("deeplinkToken")
        nullableStringAdapter.toJson(writer, value_.deeplinkToken)
        writer.endObject()
    }
}
