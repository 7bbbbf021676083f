/*
 * Converts DeviceRegistrationRequest to and from a JSON object with one Moshi string adapter per
 * field. fromJson reads the object's keys in a single pass and builds the request only after
 * endObject. A missing or null "UniqueId" throws, while "castDeviceId" may be absent or null.
 * toJson writes both keys in a fixed order.
 */
package com.ixletor.vstb7.platform.internal.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DeviceRegistrationRequestJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceRegistrationRequest>() {
    /**
     * selectName returns 0 or 1 by position in this list, so the when branches in fromJson rely on
     * this key order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("UniqueId", "castDeviceId")
    private val deviceIDAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "deviceID")
    private val proxyDeviceIDAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "proxyDeviceID")

    override fun fromJson(reader: JsonReader): DeviceRegistrationRequest {
        var deviceID: String? = null
        var proxyDeviceID: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // An explicit JSON null for UniqueId fails here, before the rest of the object is
                // read.
                0 -> deviceID = this.deviceIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceID",
                    "UniqueId", reader)
                1 -> proxyDeviceID = this.proxyDeviceIDAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys are skipped together with their values instead of being
                    // rejected.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If UniqueId never appeared it fails here, and a missing castDeviceId stays null.
        return DeviceRegistrationRequest(
                deviceID ?: throw Util.missingProperty("deviceID", "UniqueId", reader),
                proxyDeviceID)
    }

    override fun toJson(writer: JsonWriter, value_: DeviceRegistrationRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("UniqueId")
        this.deviceIDAdapter.toJson(writer, value_.deviceID)
        writer.name("castDeviceId")
        this.proxyDeviceIDAdapter.toJson(writer, value_.proxyDeviceID)
        writer.endObject()
    }

    override fun toString(): String {
        return (StringBuilder(47)).append("GeneratedJsonAdapter(").append(
                "DeviceRegistrationRequest").append(')').toString()
    }
}
