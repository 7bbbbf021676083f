/*
 * Converts PartnerContentAuthorizationRequest to and from a JSON object with Moshi. fromJson
 * matches each key against a fixed name table, reads the value with either a shared String adapter
 * or a ConsumptionType adapter into a nullable local, and builds the request only after the whole
 * object is read. toJson writes the same five keys. The JSON names differ from the property names:
 * deviceName holds deviceType, deviceId holds deviceID, contentId holds contentID, and
 * contentTypeId holds consumptionType. Both value adapters are fetched from the Moshi instance
 * once, at construction.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PartnerContentAuthorizationRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PartnerContentAuthorizationRequest>() {
    /**
     * selectName returns a name's position in this list, so the when branches 0 to 4 in fromJson
     * rely on this order; for example, "contentTypeId" is index 3 and is routed to
     * consumptionType.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "deviceName",
            "deviceId",
            "contentId",
            "contentTypeId",
            "catalogType",
        )

    /**
     * This one String adapter reads and writes four of the five fields: deviceName, deviceId,
     * contentId and catalogType.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "deviceType",
        )

    private val consumptionTypeAdapter: JsonAdapter<ConsumptionType> =
        moshi.adapter(
            ConsumptionType::class.java,
            emptySet(),
            "consumptionType",
        )

    @Suppress("ThrowableNotThrown", "DuplicatedCode", "SpellCheckingInspection")
    override fun toString(): String =
        buildString(56) {
            append("GeneratedJsonAdapter(")
            append("PartnerContentAuthorizationRequest")
            append(')')
        }

    override fun fromJson(reader: JsonReader): PartnerContentAuthorizationRequest {
        // Every local starts as null so an absent key can be told apart from a bad one. An
        // explicit JSON null throws unexpectedNull at once, while a key that never appears throws
        // missingProperty after the object ends.
        var deviceType: String? = null
        var deviceID: String? = null
        var contentID: String? = null
        var consumptionType: ConsumptionType? = null
        var catalogType: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key simply reassigns its local, so the last occurrence wins.
            when (reader.selectName(options)) {
                0 -> {
                    deviceType =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "deviceType",
                                "deviceName",
                                reader,
                            )
                }

                1 ->
                    deviceID =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "deviceID",
                                "deviceId",
                                reader,
                            )

                2 ->
                    contentID =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "contentID",
                                "contentId",
                                reader,
                            )

                3 -> {
                    consumptionType =
                        consumptionTypeAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "consumptionType",
                                "contentTypeId",
                                reader,
                            )
                }

                4 ->
                    catalogType =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "catalogType",
                                "catalogType",
                                reader,
                            )

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, including any nested object or array, so
                    // unknown structured fields are passed over completely.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All five properties are required. They are checked in constructor order, so JSON that
        // lacks both deviceId and catalogType fails on deviceId.
        return PartnerContentAuthorizationRequest(
            deviceType =
                deviceType
                    ?: throw Util.missingProperty(
                        "deviceType",
                        "deviceName",
                        reader,
                    ),
            deviceID =
                deviceID
                    ?: throw Util.missingProperty(
                        "deviceID",
                        "deviceId",
                        reader,
                    ),
            contentID =
                contentID
                    ?: throw Util.missingProperty(
                        "contentID",
                        "contentId",
                        reader,
                    ),
            consumptionType =
                consumptionType
                    ?: throw Util.missingProperty(
                        "consumptionType",
                        "contentTypeId",
                        reader,
                    ),
            catalogType =
                catalogType
                    ?: throw Util.missingProperty(
                        "catalogType",
                        "catalogType",
                        reader,
                    ),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: PartnerContentAuthorizationRequest?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the options-table order using the JSON names, so the output can be
        // read back by fromJson.
        writer.beginObject()
        writer.name("deviceName")
        stringAdapter.toJson(writer, value_.deviceType)
        writer.name("deviceId")
        stringAdapter.toJson(writer, value_.deviceID)
        writer.name("contentId")
        stringAdapter.toJson(writer, value_.contentID)
        writer.name("contentTypeId")
        consumptionTypeAdapter.toJson(writer, value_.consumptionType)
        writer.name("catalogType")
        stringAdapter.toJson(writer, value_.catalogType)
        writer.endObject()
    }
}
