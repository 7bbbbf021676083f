/*
 * Converts between AuthorizationData and JSON that uses its camelCase property names as keys.
 * accessToken and tokenType are required: a JSON null fails while its value is read, and a missing
 * key fails after the object closes. Only the two defaulted properties clear bits in mask0, which
 * chooses between the plain constructor and the cached default-argument constructor.
 */
package com.ixletor.vstb7.platform.oauth2.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class AuthorizationDataJsonAdapter(moshi: Moshi) : JsonAdapter<AuthorizationData>() {
    /**
     * Indexes 0 to 3 follow the constructor parameter order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "accessToken", "tokenExpiresInSeconds",
        "tokenType", "scope"
    )

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(),
        "accessToken"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType,
        emptySet(), "tokenExpiresInSeconds"
    )

    private val scopeAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(),
        "scope"
    )

    @Volatile
    private var constructorRef: Constructor<AuthorizationData>? = null

    override fun fromJson(reader: JsonReader): AuthorizationData {
        var tokenExpiresInSeconds: Int = 0
        // Bit 2 tracks tokenExpiresInSeconds and bit 8 tracks scope. Bits 1 and 4 belong to
        // parameters without defaults; they stay set, and the default-argument constructor does
        // not consult them.
        var mask0 = -1
        reader.beginObject()
        var accessToken: String?? = null;var tokenType: String?? = null;var scope: String?? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // No mask bit is cleared because accessToken has no default; its presence is
                // checked after the loop.
                0 -> accessToken =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "accessToken", "accessToken", reader
                    )

                1 -> {
                    tokenExpiresInSeconds =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "tokenExpiresInSeconds", "tokenExpiresInSeconds", reader
                        )
                    mask0 = mask0 and 2.inv()
                }

                2 -> tokenType =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "tokenType", "tokenType", reader
                    )

                3 -> {
                    scope = scopeAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
            }
        }
        reader.endObject()
        // -11 is -1 with bits 2 and 8 cleared, meaning both optional keys were read. Example: an
        // object with only accessToken and tokenType leaves mask0 at -1. The reflective path then
        // gives tokenExpiresInSeconds = Int.MIN_VALUE and scope = null.
        return if (mask0 == -11) {
            AuthorizationData(
                accessToken ?: throw Util.missingProperty("accessToken", "accessToken", reader),
                tokenExpiresInSeconds,
                tokenType ?: throw Util.missingProperty("tokenType", "tokenType", reader),
                scope
            )
        } else {
            // The parameters are the four properties, the int mask and the marker. The lookup is
            // cached in constructorRef.
            val localConstructor: Constructor<AuthorizationData> =
                constructorRef ?: AuthorizationData::class.java.getDeclaredConstructor(
                    String::class.java, Int::class.javaPrimitiveType, String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }
            // The required fields are checked here as well, so a missing accessToken or tokenType
            // fails on either path.
            localConstructor.newInstance(
                accessToken ?: throw Util.missingProperty("accessToken", "accessToken", reader),
                tokenExpiresInSeconds,
                tokenType ?: throw Util.missingProperty("tokenType", "tokenType", reader),
                scope, mask0, null
            )
        }
    }

    /**
     * Writes the four keys in constructor order; scope is passed to the writer even when it is
     * null.
     */
    override fun toJson(writer: JsonWriter, value: AuthorizationData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("accessToken")
        stringAdapter.toJson(writer, value.accessToken)
        writer.name("tokenExpiresInSeconds")
        intAdapter.toJson(writer, value.tokenExpiresInSeconds)
        writer.name("tokenType")
        stringAdapter.toJson(writer, value.tokenType)
        writer.name("scope")
        scopeAdapter.toJson(writer, value.scope)
        writer.endObject()
    }

    /**
     * The capacity 39 is the exact length of the resulting string.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("AuthorizationData").append(')')
    }
}
