/*
 * Converts CastManager.PlatformClientData to and from a JSON object with two string members,
 * "name" and "id". fromJson reads the members in any order into local nullable variables and
 * builds the object only after the whole object is consumed. toJson always writes both members in
 * the same order. Both directions share one String adapter taken from the Moshi instance passed to
 * the constructor.
 */
package com.ixletor.vstb7.cast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CastManager_PlatformClientDataJsonAdapter(moshi: Moshi) : JsonAdapter<CastManager.PlatformClientData>() {
  override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("CastManager.PlatformClientData").append(')')
  }

  /**
   * The position of each name here is the number selectName returns: 0 means "name" and 1 means
   * "id". Any other key gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "name")

  override fun fromJson(reader: JsonReader): CastManager.PlatformClientData {
    var name: String? = null
    var id: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // A member given as an explicit JSON null throws at once instead of being treated as
        // absent. If a key appears twice, the later value wins.
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        1 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local variable null, so the error names that key. For
    // example, {"name":"x"} fails on "id".
    return CastManager.PlatformClientData(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        id = id ?: throw Util.missingProperty("id", "id", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CastManager.PlatformClientData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.endObject()
  }
}
