/*
 * Reads and writes CastPlatformAsset as JSON, with five required keys and six optional ones that
 * mirror the data class's default parameters. While scanning, fromJson clears one bit in mask0 for
 * each optional key it meets. Once the object closes, a mask with all six bits cleared allows a
 * direct constructor call. Otherwise the Kotlin synthetic defaults constructor is invoked
 * reflectively with the mask, so absent keys take their declared defaults. That constructor is
 * looked up once and kept in constructorCache, the only state that persists between calls.
 */
package com.ixletor.vstb7.cast.model

import com.ixletor.vstb7.platform.model.ConsumptionType
import com.ixletor.vstb7.platform.model.DrmType
import com.ixletor.vstb7.platform.model.MediaType
import com.ixletor.vstb7.platform.model.PlaybackMode
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "unused", "MemberVisibilityCanBePrivate", "UNCHECKED_CAST")
public class CastPlatformAssetJsonAdapter(moshi: Moshi) : JsonAdapter<CastPlatformAsset>() {
  /**
   * Index order matches constructor parameter order: the when branches depend on it, and each
   * optional key at index n clears bit 1 shl n in the mask.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("mediaID", "consumptionType",
      "catalogType", "mediaType", "drmScheme", "playbackMode", "eventId", "startTime", "endTime",
      "initialPlaybackPositionMs", "urlParameters")

  /**
   * Shared by mediaID and catalogType, since both are non-null strings.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "mediaID")

  private val consumptionTypeAdapter: JsonAdapter<ConsumptionType> =
      moshi.adapter(ConsumptionType::class.java, emptySet(), "consumptionType")

  private val mediaTypeAdapter: JsonAdapter<MediaType> = moshi.adapter(MediaType::class.java,
      emptySet(), "mediaType")

  private val drmSchemeAdapter: JsonAdapter<DrmType> = moshi.adapter(DrmType::class.java,
      emptySet(), "drmScheme")

  private val playbackModeAdapter: JsonAdapter<PlaybackMode?> =
      moshi.adapter(PlaybackMode::class.java, emptySet(), "playbackMode")

  /**
   * Shared by eventId, startTime and endTime.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "eventId")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "initialPlaybackPositionMs")

  private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
      moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java,
      String::class.java), emptySet(), "urlParameters")

  /**
   * Volatile, so a constructor stored by one thread is seen by others. Two first calls that race
   * may each look it up, which only repeats work.
   */
  @Volatile
  private var constructorCache: Constructor<CastPlatformAsset>? = null

  public override fun fromJson(reader: JsonReader): CastPlatformAsset {
    // This 0 reaches the constructor only on the reflective path with bit 0x200 still set, where
    // it is ignored and the default -1 applies instead.
    var initialPlaybackPositionMs: Long = 0L
    reader.beginObject()
    var mediaID: String? = null
    var consumptionType: ConsumptionType? = null
    var catalogType: String? = null
    var mediaType: MediaType? = null
    var drmScheme: DrmType? = null
    var playbackMode: PlaybackMode? = null
    var eventId: String? = null
    var startTime: String? = null
    var endTime: String? = null
    // Starts as all ones, and a set bit n tells the synthetic constructor to use the default for
    // parameter n.
    var mask0 = -1
    var urlParameters: Map<String, String>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> mediaID = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mediaID",
            "mediaID", reader)
        1 -> consumptionType = consumptionTypeAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("consumptionType", "consumptionType", reader)

        2 -> catalogType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("catalogType",
            "catalogType", reader)
        3 -> mediaType = mediaTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mediaType",
            "mediaType", reader)
        4 -> drmScheme = drmSchemeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("drmScheme",
            "drmScheme", reader)
        5 -> {
          // An explicit JSON null still clears the bit, so the field is null because the input
          // said so, and the key counts as present for the direct-constructor check.
          playbackMode = playbackModeAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          eventId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          startTime = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
        8 -> {
          endTime = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x100.inv()
        }
        9 -> {
          // Unlike the other optional keys, null here fails, because the property is a non-null
          // Long.
          initialPlaybackPositionMs = longAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("initialPlaybackPositionMs", "initialPlaybackPositionMs",
                reader)
          mask0 = mask0 and 0x200.inv()
        }
        10 -> {
          urlParameters = nullableMapOfStringStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x400.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffff81f is all ones with bits 5 to 10 (0x7e0) cleared, meaning every optional key
    // appeared. For example, JSON lacking only eventId leaves mask0 at 0xfffff85f, which takes the
    // reflective path, and eventId gets its default of null.
    if (mask0 == 0xfffff81f.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return CastPlatformAsset(
          mediaID = mediaID ?: throw Util.missingProperty("mediaID", "mediaID", reader),
          consumptionType = consumptionType ?: throw Util.missingProperty("consumptionType",
              "consumptionType", reader),
          catalogType = catalogType ?: throw Util.missingProperty("catalogType", "catalogType",
              reader),
          mediaType = mediaType ?: throw Util.missingProperty("mediaType", "mediaType", reader),
          drmScheme = drmScheme ?: throw Util.missingProperty("drmScheme", "drmScheme", reader),
          playbackMode = playbackMode,
          eventId = eventId,
          startTime = startTime,
          endTime = endTime,
          initialPlaybackPositionMs = initialPlaybackPositionMs,
          urlParameters = urlParameters
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("RedundantNullableReturnType")
      val localConstructor: Constructor<CastPlatformAsset> = this.constructorCache ?:
          CastPlatformAsset::class.java.getDeclaredConstructor(String::class.java,
          ConsumptionType::class.java, String::class.java, MediaType::class.java,
          DrmType::class.java, PlaybackMode::class.java, String::class.java, String::class.java,
          String::class.java, Long::class.javaPrimitiveType, Map::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // Caches the lookup so getDeclaredConstructor runs only on the first object that has a
          // missing optional key.
          this.constructorCache = it
      }
      // Arguments are the eleven declared parameters in order, then the mask, then null for the
      // marker parameter that the synthetic constructor's signature requires. Required keys are
      // still checked first, so an absent one throws missingProperty before reflection.
      return localConstructor.newInstance(
          mediaID ?: throw Util.missingProperty("mediaID", "mediaID", reader),
          consumptionType ?: throw Util.missingProperty("consumptionType", "consumptionType",
              reader),
          catalogType ?: throw Util.missingProperty("catalogType", "catalogType", reader),
          mediaType ?: throw Util.missingProperty("mediaType", "mediaType", reader),
          drmScheme ?: throw Util.missingProperty("drmScheme", "drmScheme", reader),
          playbackMode,
          eventId,
          startTime,
          endTime,
          initialPlaybackPositionMs,
          urlParameters,
          mask0,
          null
      )
    }
  }

  /**
   * Each of the eleven properties is passed to its adapter in constructor order, including
   * optional ones that are null.
   */
  public override fun toJson(writer: JsonWriter, value_: CastPlatformAsset?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("mediaID")
    stringAdapter.toJson(writer, value_.mediaID)
    writer.name("consumptionType")
    consumptionTypeAdapter.toJson(writer, value_.consumptionType)
    writer.name("catalogType")
    stringAdapter.toJson(writer, value_.catalogType)
    writer.name("mediaType")
    mediaTypeAdapter.toJson(writer, value_.mediaType)
    writer.name("drmScheme")
    drmSchemeAdapter.toJson(writer, value_.drmScheme)
    writer.name("playbackMode")
    playbackModeAdapter.toJson(writer, value_.playbackMode)
    writer.name("eventId")
    nullableStringAdapter.toJson(writer, value_.eventId)
    writer.name("startTime")
    nullableStringAdapter.toJson(writer, value_.startTime)
    writer.name("endTime")
    nullableStringAdapter.toJson(writer, value_.endTime)
    writer.name("initialPlaybackPositionMs")
    longAdapter.toJson(writer, value_.initialPlaybackPositionMs)
    writer.name("urlParameters")
    nullableMapOfStringStringAdapter.toJson(writer, value_.urlParameters)
    writer.endObject()
  }

  /**
   * Capacity 39 is exactly the length of "GeneratedJsonAdapter(CastPlatformAsset)".
   */
  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("CastPlatformAsset").append(')') }
}
