/*
 * Converts CastManager.UserContext to and from a JSON object holding an auth token string and two
 * nested platform client objects. Both nested members go through the single PlatformClientData
 * adapter obtained from Moshi, so their JSON shape is whatever that adapter reads and writes.
 * fromJson collects members in any order and skips unknown keys along with their values. It
 * constructs the result only after the whole object has been read. toJson writes all three members
 * in a fixed order.
 */
package com.ixletor.vstb7.cast

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CastManager_UserContextJsonAdapter(moshi: Moshi) : JsonAdapter<CastManager.UserContext>() {
  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("CastManager.UserContext").append(')')
  }

  /**
   * selectName returns an index into this list, so reordering these names would also require
   * reordering the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("userAuthToken", "platformClient",
      "platformProxyClient")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "userAuthToken")

  /**
   * This one adapter also serves platformProxyClient, because both members have the same type.
   */
  private val platformClientAdapter: JsonAdapter<CastManager.PlatformClientData> =
      moshi.adapter(CastManager.PlatformClientData::class.java, emptySet(), "platformClient")

  override fun fromJson(reader: JsonReader): CastManager.UserContext {
    var userAuthToken: String? = null
    var platformClient: CastManager.PlatformClientData? = null
    var platformProxyClient: CastManager.PlatformClientData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // A member that is present but null fails here with an unexpected-null error. A member
        // that is absent is caught later, when the result is constructed.
        0 -> userAuthToken = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("userAuthToken", "userAuthToken", reader)
        1 -> platformClient = platformClientAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("platformClient", "platformClient", reader)
        2 -> platformProxyClient = platformClientAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("platformProxyClient", "platformProxyClient", reader)
      }
    }
    reader.endObject()
    // All three members are required. For example, an object carrying only userAuthToken and
    // platformClient fails on platformProxyClient.
    return CastManager.UserContext(
        userAuthToken = userAuthToken ?: throw Util.missingProperty("userAuthToken",
                "userAuthToken", reader),
        platformClient = platformClient ?: throw Util.missingProperty("platformClient",
                "platformClient", reader),
        platformProxyClient = platformProxyClient ?: throw Util.missingProperty("platformProxyClient",
                "platformProxyClient", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CastManager.UserContext?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userAuthToken")
    stringAdapter.toJson(writer, value_.userAuthToken)
    writer.name("platformClient")
    platformClientAdapter.toJson(writer, value_.platformClient)
    writer.name("platformProxyClient")
    platformClientAdapter.toJson(writer, value_.platformProxyClient)
    writer.endObject()
  }
}
