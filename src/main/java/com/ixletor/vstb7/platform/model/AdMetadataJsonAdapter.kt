/*
 * Converts AdMetadata to and from a JSON object without reflection. Reading walks the object's
 * names once and matches each against a fixed option table. Each value goes into its own nullable
 * local, and the object is built only after the closing brace, so key order in the input does not
 * matter. Writing emits all five fields in one fixed order, and nested values go through adapters
 * taken from the Moshi instance at construction.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class AdMetadataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AdMetadata>() {
  /**
   * The index of each name here is the number selectName returns, so the when branches below
   * depend on this order, and reordering the list breaks the mapping.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("start", "end", "type",
      "provider", "url")

  /**
   * One Int adapter serves both start and end, just as the String adapter below serves both
   * provider and url.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType, emptySet(),
      "start")

  private val adContentPositionAdapter: JsonAdapter<AdContentPosition> =
      moshi.adapter<AdContentPosition>(AdContentPosition::class.java, emptySet(), "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "provider")

  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("AdMetadata").append(')') }

  public override fun fromJson(reader: JsonReader): AdMetadata {
    var start: Int? = null
    var end: Int? = null
    var type: AdContentPosition? = null
    var provider: String? = null
    var url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A result of -1 means the name is not in the option list; the name and its value are both
      // skipped, so unknown keys are ignored instead of failing.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null fails here at once, while an absent key is caught later by
        // missingProperty; for example {"start":null} throws here, but {} throws after endObject.
        0 -> start = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("start", "start",
            reader)
        1 -> end = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("end", "end", reader)
        2 -> type = adContentPositionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
            "type", reader)
        3 -> provider = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("provider",
            "provider", reader)
        4 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url",
            reader)
      }
    }
    reader.endObject()
    // Any local still null at this point means its key never appeared, and construction fails
    // naming that property; a duplicated key keeps the last value read.
    return AdMetadata(
        start = start ?: throw Util.missingProperty("start", "start", reader),
        end = end ?: throw Util.missingProperty("end", "end", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        provider = provider ?: throw Util.missingProperty("provider", "provider", reader),
        url = url ?: throw Util.missingProperty("url", "url", reader)
    )
  }

  /**
   * The parameter is nullable to match the base signature, but null is rejected instead of being
   * written.
   */
  public override fun toJson(writer: JsonWriter, value_: AdMetadata?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("start")
    intAdapter.toJson(writer, value_.start)
    writer.name("end")
    intAdapter.toJson(writer, value_.end)
    writer.name("type")
    adContentPositionAdapter.toJson(writer, value_.type)
    writer.name("provider")
    stringAdapter.toJson(writer, value_.provider)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.endObject()
  }
}
