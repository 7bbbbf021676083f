/*
 * Converts AdobePrimetimeAuthResponse to and from a JSON object with keys token and expires_in
 * using Moshi. fromJson reads the object once into local variables, then builds the result with
 * the public constructor when expires_in was present, or else with a defaults constructor found by
 * reflection and cached in constructorRef. toJson always writes both keys in that fixed order.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AdobePrimetimeAuthResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AdobePrimetimeAuthResponse>() {
    /**
     * The order matters: selectName returns 0 for token and 1 for expires_in, which match the
     * branches of the when in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("token", "expires_in")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "token")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "tokenExpiryInSeconds")

    @Volatile
    private var constructorRef: Constructor<AdobePrimetimeAuthResponse>? = null

    override fun fromJson(reader: JsonReader): AdobePrimetimeAuthResponse {
        var token: String? = null
        var tokenExpiryInSeconds: String? = null
        // Every bit starts set, and a cleared bit marks a defaulted parameter that the JSON
        // supplied. Only bit 1, for expires_in, is ever cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token",
                        "token", reader)
                }
                1 -> {
                    tokenExpiryInSeconds = nullableStringAdapter.fromJson(reader)
                    // Anding with -3 clears bit 1, so {"token":"a","expires_in":"60"} ends with
                    // mask0 = -3. An explicit null also counts as supplied.
                    mask0 = mask0 and -3
                }
                -1 -> {
                    // selectName does not consume an unknown name, so both the name and its value
                    // are skipped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return if (mask0 == -3) {
            AdobePrimetimeAuthResponse(token ?: throw Util.missingProperty("token", "token",
                reader), tokenExpiryInSeconds)
        } else {
            // Reached when expires_in was absent and mask0 is still -1. The mask tells the
            // constructor to use that parameter's declared default.
            val localConstructor: Constructor<AdobePrimetimeAuthResponse> = this.constructorRef ?:
                    AdobePrimetimeAuthResponse::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(
                token ?: throw Util.missingProperty("token", "token", reader),
                tokenExpiryInSeconds,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: AdobePrimetimeAuthResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("token")
        stringAdapter.toJson(writer, value_.token)
        writer.name("expires_in")
        nullableStringAdapter.toJson(writer, value_.tokenExpiryInSeconds)
        writer.endObject()
    }

    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("AdobePrimetimeAuthResponse").append(')')
    }
}
