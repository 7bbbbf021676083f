/*
 * Converts CastPlayerAdapter.CastAssetWrapper to and from a JSON object whose single member,
 * "castAsset", holds a CastAsset. The nested value is read and written by the CastAsset adapter
 * taken from Moshi. This class itself only adds the enclosing object and the required-member
 * checks, and it skips any other keys in the input.
 */
package com.ixletor.vstb7.cast.internal

import com.ixletor.vstb7.cast.model.CastAsset
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class CastPlayerAdapter_CastAssetWrapperJsonAdapter(moshi: Moshi) :
    JsonAdapter<CastPlayerAdapter.CastAssetWrapper>() {
  override fun toString(): String = buildString(56) {
      append("GeneratedJsonAdapter(").append("CastPlayerAdapter.CastAssetWrapper").append(')')
  }

  private val options: JsonReader.Options = JsonReader.Options.of("castAsset")

  private val castAssetAdapter: JsonAdapter<CastAsset> = moshi.adapter(CastAsset::class.java,
      emptySet(), "castAsset")

  override fun fromJson(reader: JsonReader): CastPlayerAdapter.CastAssetWrapper {
    var castAsset: CastAsset? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // A null value here throws immediately. If the key appears twice, the later value replaces
        // the earlier one.
        0 -> castAsset = castAssetAdapter.fromJson(reader) ?: throw Util.unexpectedNull("castAsset",
            "castAsset", reader)
      }
    }
    reader.endObject()
    // An empty object {} reaches this point with castAsset still null and fails with a
    // missing-property error.
    return CastPlayerAdapter.CastAssetWrapper(
        castAsset = castAsset ?: throw Util.missingProperty("castAsset", "castAsset", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CastPlayerAdapter.CastAssetWrapper?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("castAsset")
    castAssetAdapter.toJson(writer, value_.castAsset)
    writer.endObject()
  }
}
