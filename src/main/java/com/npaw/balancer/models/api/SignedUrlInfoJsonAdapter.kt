/*
 * Converts SignedUrlInfo to and from a JSON object through Moshi. Reading matches each key by its
 * index in a fixed options table and passes the value to one of two shared nullable adapters, one
 * for String and one for Long. It builds the object only after the closing brace is read. Writing
 * emits the four keys in the same order.
 */
package com.npaw.balancer.models.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SignedUrlInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SignedUrlInfo>() {

    /**
     * The index order here must match the when branches in fromJson: 0 resource, 1 token, 2
     * signed_url, 3 expiration.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("resource", "token", "signed_url", "expiration")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "resource")
    /**
     * javaObjectType requests the boxed Long type, so a JSON null can be read as a Kotlin null.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "expiration")

    override fun toString(): String {
        return StringBuilder(35).apply {
            append("GeneratedJsonAdapter(").apply {
                append("SignedUrlInfo")
            }
        }.append(')').toString()
    }

    override fun fromJson(reader: JsonReader): SignedUrlInfo {
        reader.beginObject()
        // A key that is absent leaves its field null, and a key that appears twice keeps its last
        // value.
        var resource: String? = null
        var token: String? = null
        var signedUrl: String? = null
        var expiration: Long? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key returns -1, so both its name and its value are skipped to
                    // keep the reader on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> resource = nullableStringAdapter.fromJson(reader)
                1 -> token = nullableStringAdapter.fromJson(reader)
                2 -> signedUrl = nullableStringAdapter.fromJson(reader)
                3 -> expiration = nullableLongAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return SignedUrlInfo(
            resource = resource,
            token = token,
            signedUrl = signedUrl,
            expiration = expiration
        )
    }

    override fun toJson(writer: JsonWriter, value_: SignedUrlInfo?) {
        if (value_ == null) {
            // A null object is rejected here; wrapping this adapter with nullSafe() writes JSON
            // null instead.
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("resource")
        nullableStringAdapter.toJson(writer, value_.resource)
        writer.name("token")
        nullableStringAdapter.toJson(writer, value_.token)
        writer.name("signed_url")
        nullableStringAdapter.toJson(writer, value_.signedUrl)
        writer.name("expiration")
        nullableLongAdapter.toJson(writer, value_.expiration)
        writer.endObject()
    }
}
