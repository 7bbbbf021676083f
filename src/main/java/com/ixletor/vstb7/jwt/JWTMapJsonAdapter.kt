/*
 * Reads and writes a flat JSON object as a Map<String, Any>. The overrides are also marked as
 * Moshi adapter methods. Reading stores each value exactly as readJsonValue produces it. Writing
 * keeps numbers, booleans and BufferedSource values as JSON values and turns everything else into
 * strings.
 */
package com.ixletor.vstb7.jwt

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import okio.BufferedSource

internal class JWTMapJsonAdapter: JsonAdapter<Map<String, Any>>() {

    @FromJson
    override fun fromJson(reader: JsonReader): Map<String, Any>? {
        val map = mutableMapOf<String, Any>()
        reader.beginObject()
        while (reader.hasNext()) {
            val key = reader.nextName()
            val value = reader.readJsonValue()
            // Null values are dropped, so {"a":null,"b":1} yields a map holding only b.
            if (value != null) map[key] = value
        }
        reader.endObject()
        return map
    }

    @ToJson
    override fun toJson(writer: JsonWriter, entries: Map<String, Any>?) {
        writer.beginObject()
        // A null map is written as an empty object, {}.
        entries?.let {
            for ((key, value) in it) {
                writer.name(key)
                // Values that are not numbers, booleans or sources, including nested maps and
                // lists, are written as their toString text.
                when (value) {
                    is Number -> writer.value(value)
                    is Boolean -> writer.value(value)
                    is BufferedSource -> writer.value(value)
                    else -> writer.value(value.toString())
                }
            }
        }
        writer.endObject()
    }
}
