/*
 * Converts CastAsset to and from JSON while keeping the declared defaults of its optional members
 * when the input leaves them out. fromJson reads members in any order. userAuthToken and
 * platformAsset must be present and non-null. Each of the six optional members accepts null and
 * records that it was seen by clearing a bit in mask0. Once the object ends, the mask decides
 * whether to call the constructor directly or to call the defaults constructor, which is looked up
 * by reflection once and then cached.
 */
package com.ixletor.vstb7.cast.model

import com.ixletor.vstb7.bookmarks.model.EpisodeBookmarkRecord
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CastAssetJsonAdapter(moshi: Moshi) : JsonAdapter<CastAsset>() {
  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("CastAsset").append(')')
  }

  private val options: JsonReader.Options = JsonReader.Options.of("userAuthToken", "platformAsset",
      "headers", "flAnalyticsData", "videoAnalyticsData", "customAdMetadata", "metadata",
      "bookmarkData")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "userAuthToken")

  private val platformAssetAdapter: JsonAdapter<CastPlatformAsset> =
      moshi.adapter(CastPlatformAsset::class.java, emptySet(), "platformAsset")

  private val headersAdapter: JsonAdapter<Map<String, String>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      String::class.java), emptySet(), "headers")

  /**
   * A single Map<String, Any> adapter serves all four untyped maps. Values inside them come back
   * as plain JSON types, with numbers read as Double.
   */
  private val mapAdapter: JsonAdapter<Map<String, Any>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java),
      emptySet(), "flAnalyticsData")

  private val bookmarkDataAdapter: JsonAdapter<EpisodeBookmarkRecord?> =
      moshi.adapter(EpisodeBookmarkRecord::class.java, emptySet(), "bookmarkData")

  @Volatile
  private var cachedConstructor: Constructor<CastAsset>? = null

  override fun fromJson(reader: JsonReader): CastAsset {
    var userAuthToken: String? = null
    var platformAsset: CastPlatformAsset? = null
    var flAnalyticsData: Map<String, Any>? = null
    var videoAnalyticsData: Map<String, Any>? = null
    var customAdMetadata: Map<String, Any>? = null
    var metadata: Map<String, Any>? = null
    var bookmarkData: EpisodeBookmarkRecord? = null
    var headers: Map<String, String>? = null
    reader.beginObject()
    // The mask starts with all bits set. Reading an optional member clears the bit matching its
    // parameter position; for example, headers is parameter 2, so 0xfffffffb clears bit 2. A bit
    // that is still set tells the defaults constructor to use that parameter's declared default.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> userAuthToken = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("userAuthToken", "userAuthToken", reader)
        1 -> platformAsset = platformAssetAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("platformAsset", "platformAsset", reader)
        2 -> {
          headers = headersAdapter.fromJson(reader)
          // An explicit JSON null is stored and still clears the bit, so it counts as a supplied
          // value.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          flAnalyticsData = mapAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          videoAnalyticsData = mapAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          customAdMetadata = mapAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          metadata = mapAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          bookmarkData = bookmarkDataAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffff03 is -1 with bits 2 through 7 cleared, meaning all six optional members were seen.
    // Bits 0 and 1 stay set because the required members never change the mask. An input holding
    // only the two required keys leaves mask0 at -1 and takes the else branch.
    if (mask0 == 0xffffff03.toInt()) {
      // All parameters with defaults were present, call the constructor directly.
      return CastAsset(
          userAuthToken = userAuthToken ?: throw Util.missingProperty("userAuthToken",
                  "userAuthToken", reader),
          platformAsset = platformAsset ?: throw Util.missingProperty("platformAsset",
                  "platformAsset", reader),
          headers = headers,
          flAnalyticsData = flAnalyticsData,
          videoAnalyticsData = videoAnalyticsData,
          customAdMetadata = customAdMetadata,
          metadata = metadata,
          bookmarkData = bookmarkData
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<CastAsset> = this.cachedConstructor ?:
          CastAsset::class.java.getDeclaredConstructor(String::class.java,
      CastPlatformAsset::class.java,
          Map::class.java, Map::class.java, Map::class.java, Map::class.java, Map::class.java,
          EpisodeBookmarkRecord::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .apply {
            // The lookup's parameter list is the eight member types followed by the int mask and
            // the marker type. It must match CastAsset's properties in order, or
            // getDeclaredConstructor throws.
            this@CastAssetJsonAdapter.cachedConstructor = this
          }
      // Arguments follow parameter order. Absent optional members pass null, and their set mask
      // bits make the constructor substitute the defaults; the trailing null fills the marker
      // slot. A missing required member throws before the reflective call is made.
      return localConstructor.newInstance(
        userAuthToken ?: throw Util.missingProperty("userAuthToken", "userAuthToken", reader),
        platformAsset ?: throw Util.missingProperty("platformAsset", "platformAsset", reader),
        headers,
        flAnalyticsData,
        videoAnalyticsData,
        customAdMetadata,
        metadata,
        bookmarkData,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: CastAsset?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userAuthToken")
    stringAdapter.toJson(writer, value_.userAuthToken)
    writer.name("platformAsset")
    platformAssetAdapter.toJson(writer, value_.platformAsset)
    writer.name("headers")
    headersAdapter.toJson(writer, value_.headers)
    writer.name("flAnalyticsData")
    mapAdapter.toJson(writer, value_.flAnalyticsData)
    writer.name("videoAnalyticsData")
    mapAdapter.toJson(writer, value_.videoAnalyticsData)
    writer.name("customAdMetadata")
    mapAdapter.toJson(writer, value_.customAdMetadata)
    writer.name("metadata")
    mapAdapter.toJson(writer, value_.metadata)
    writer.name("bookmarkData")
    bookmarkDataAdapter.toJson(writer, value_.bookmarkData)
    writer.endObject()
  }
}
