/*
 * Reads and writes LicenseRefreshResponse as a JSON object holding one required licenseUrl string.
 * fromJson scans every name, keeps licenseUrl and skips any others, then builds the response once
 * the object is closed. toJson writes the single field back inside an object.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LicenseRefreshResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LicenseRefreshResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("licenseUrl")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "licenseUrl")

  override fun toString(): String = "GeneratedJsonAdapter(LicenseRefreshResponse)"

  /**
   * Throws unexpectedNull if licenseUrl is JSON null and missingProperty if the name never
   * appears. If the name repeats, each later value overwrites the earlier one, so the last wins.
   */
  override fun fromJson(reader: JsonReader): LicenseRefreshResponse {
    var licenseUrl: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> licenseUrl = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("licenseUrl", "licenseUrl", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return LicenseRefreshResponse(
        licenseUrl = licenseUrl ?: throw Util.missingProperty("licenseUrl", "licenseUrl", reader)
    )
  }

  /**
   * Writes exactly one licenseUrl pair inside the object.
   */
  override fun toJson(writer: JsonWriter, value_: LicenseRefreshResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("licenseUrl")
    stringAdapter.toJson(writer, value_.licenseUrl)
    writer.endObject()
  }
}
