/*
 * Converts between JSON objects with the OAuth2 snake_case keys and AuthResponse. fromJson maps
 * each key to an index, decodes its value and clears that field's bit in mask0. After the object
 * closes, the mask decides whether the plain constructor can be used or the default-argument
 * constructor must be, so that absent keys take the data class defaults. toJson writes all seven
 * keys in a fixed order.
 */
package com.ixletor.vstb7.platform.oauth2.internal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class AuthResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AuthResponse>() {
    /**
     * The position of each key is the index selectName returns, and it must match the when
     * branches below and the constructor argument order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "error", "error_description", "error_uri", "access_token", "expires_in",
        "token_type", "scope"
    )

    private val stringNullableAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(),
        "error"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType,
        emptySet(), "tokenExpiresInSeconds"
    )

    @Volatile
    private var constructorRef: Constructor<AuthResponse>? = null

    override fun fromJson(reader: JsonReader): AuthResponse {
        var tokenExpiresInSeconds: Int = 0
        // Starts with every bit set. Bit n is cleared when the key at index n is read, and a bit
        // still set tells the default-argument constructor to use that property's declared
        // default.
        var mask0 = -1
        reader.beginObject()
        var error: String?? = null;var errorDescription: String?? = null;var errorUri: String?? = null;var accessToken: String?? = null
        var tokenType: String?? = null;var scope: String?? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys and their values are skipped rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    error = stringNullableAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }

                1 -> {
                    errorDescription = stringNullableAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }

                2 -> {
                    errorUri = stringNullableAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }

                3 -> {
                    accessToken = stringNullableAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }

                4 -> {
                    // A JSON null for expires_in raises an error because the property is a
                    // non-null Int. When the key is absent, the 0 above is still passed, but bit
                    // 16 stays set, so Int.MIN_VALUE is used.
                    tokenExpiresInSeconds = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "tokenExpiresInSeconds", "expires_in", reader
                        )
                    mask0 = mask0 and 16.inv()
                }

                5 -> {
                    tokenType = stringNullableAdapter.fromJson(reader)
                    mask0 = mask0 and 32.inv()
                }

                6 -> {
                    scope = stringNullableAdapter.fromJson(reader)
                    mask0 = mask0 and 64.inv()
                }
            }
        }
        reader.endObject()
        // 0xffffff80 has the low seven bits clear, meaning every key was present. Example: a
        // response with only access_token and expires_in gives -1 and ~8 and ~16 = -25, which
        // takes the reflective path.
        if (mask0 == 0xffffff80.toInt()) {
            return AuthResponse(
                error,
                errorDescription,
                errorUri,
                accessToken,
                tokenExpiresInSeconds,
                tokenType,
                scope
            )
        } else {
            // The parameters are the seven properties, an int mask and the marker. The constructor
            // is found once by reflection and cached in constructorRef; concurrent first calls may
            // each look it up.
            val localConstructor: Constructor<AuthResponse> = this.constructorRef ?:
                AuthResponse::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it}
            return localConstructor.newInstance(
                error, errorDescription, errorUri, accessToken, tokenExpiresInSeconds,
                tokenType, scope, mask0, null
            )
        }
    }

    /**
     * Null-valued keys are also handed to the writer, so whether they appear depends on its
     * serializeNulls setting. expires_in is written even when it holds Int.MIN_VALUE.
     */
    override fun toJson(writer: JsonWriter, value: AuthResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("error")
        stringNullableAdapter.toJson(writer, value.error)
        writer.name("error_description")
        stringNullableAdapter.toJson(writer, value.errorDescription)
        writer.name("error_uri")
        stringNullableAdapter.toJson(writer, value.errorUri)
        writer.name("access_token")
        stringNullableAdapter.toJson(writer, value.accessToken)
        writer.name("expires_in")
        intAdapter.toJson(writer, value.tokenExpiresInSeconds)
        writer.name("token_type")
        stringNullableAdapter.toJson(writer, value.tokenType)
        writer.name("scope")
        stringNullableAdapter.toJson(writer, value.scope)
        writer.endObject()
    }

    /**
     * The capacity 34 is the exact length of the resulting string.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("AuthResponse").append(')')
    }
}
