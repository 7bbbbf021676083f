/*
 * Reads and writes AnonymousToken as a JSON object with keys token and expires_in through Moshi.
 * fromJson collects both values into locals and requires a non-null token. It calls the
 * constructor directly when expires_in appeared, or else uses a cached defaults constructor so
 * that expiresIn takes its null default. toJson rejects a null value and always writes both keys
 * in that order.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AnonymousTokenJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AnonymousToken>() {
    private val options: JsonReader.Options = JsonReader.Options.of("token", "expires_in")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "token")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
        emptySet(), "expiresIn")

    @Volatile
    private var constructorRef: Constructor<AnonymousToken>? = null

    override fun fromJson(reader: JsonReader): AnonymousToken {
        var token: String? = null
        var expiresIn: Int? = null
        // Bits start set, and clearing bit 1 records that expires_in was read. A repeated key
        // simply overwrites the earlier value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null token fails here with unexpectedNull, while an absent token
                    // fails later with missingProperty.
                    token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token",
                        "token", reader)
                }
                1 -> {
                    expiresIn = nullableIntAdapter.fromJson(reader)
                    // Example: {"token":"t","expires_in":60} gives -1 and -3 = -3, which selects
                    // the direct constructor below.
                    mask0 = mask0 and -3
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return if (mask0 == -3) {
            AnonymousToken(
                token ?: throw Util.missingProperty("token", "token", reader),
                expiresIn
            )
        } else {
            // The parameters are (String, Integer, mask int, marker). The lookup runs once and is
            // kept in constructorRef.
            val localConstructor: Constructor<AnonymousToken> = this.constructorRef ?:
                    AnonymousToken::class.java.getDeclaredConstructor(String::class.java, Int::class.javaObjectType,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(
                token ?: throw Util.missingProperty("token", "token", reader),
                expiresIn,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: AnonymousToken?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("token")
        stringAdapter.toJson(writer, value_.token)
        writer.name("expires_in")
        nullableIntAdapter.toJson(writer, value_.expiresIn)
        writer.endObject()
    }

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("AnonymousToken").append(')')
    }
}
