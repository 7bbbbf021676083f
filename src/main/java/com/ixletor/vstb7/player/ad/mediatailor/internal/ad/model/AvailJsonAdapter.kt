/*
 * Converts Avail values to and from JSON objects through Moshi, using the same bitmask scheme as
 * the Ad adapter but with all seven fields nullable. No key is required and JSON null is accepted
 * everywhere. The "ads" array is decoded element by element by whatever adapter the Moshi instance
 * supplies for Ad. A fully present object goes straight to the constructor. A partial one goes
 * through the cached synthetic defaults constructor.
 */
package com.ixletor.vstb7.player.ad.mediatailor.internal.ad.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class AvailJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Avail>() {
  private val options: JsonReader.Options = JsonReader.Options.of("availId", "startTime",
      "startTimeInSeconds", "availProgramDateTime", "duration", "durationInSeconds", "ads")

  /**
   * Nullable, unlike the Ad adapter's string adapter; one instance serves all four string fields.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, setOf(),
      "availId")

  /**
   * The boxed Double type lets JSON null decode to null and matches the Double object parameters
   * of the defaults constructor.
   */
  private val doubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      setOf(), "startTimeInSeconds")

  /**
   * Types.arrayOf builds the Ad[] array type, so Moshi composes an array adapter around its Ad
   * adapter.
   */
  private val adArrayAdapter: JsonAdapter<Array<Ad>?> = moshi.adapter(Types.arrayOf(Ad::class.java),
      setOf(), "ads")

  @Volatile
  private var constructorRef: Constructor<Avail>? = null

  override fun fromJson(reader: JsonReader): Avail {
    var mask0 = -1
    reader.beginObject()
    var availId: String? = null
    var startTime: String? = null
    // Boxed fields can start at null, so no placeholder value is needed as it is in the Ad
    // adapter.
    var startTimeInSeconds: Double? = null
    var availProgramDateTime: String? = null
    var duration: String? = null
    var durationInSeconds: Double? = null
    var ads: Array<Ad>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unrecognised keys and their values are consumed and ignored.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          availId = stringAdapter.fromJson(reader)
          mask0 = mask0 and (0xfffffffe).toInt()
        }
        1 -> {
          startTime = stringAdapter.fromJson(reader)
          mask0 = mask0 and (0xfffffffd).toInt()
        }
        2 -> {
          startTimeInSeconds = doubleAdapter.fromJson(reader)
          mask0 = mask0 and (0xfffffffb).toInt()
        }
        3 -> {
          availProgramDateTime = stringAdapter.fromJson(reader)
          mask0 = mask0 and (0xfffffff7).toInt()
        }
        4 -> {
          duration = stringAdapter.fromJson(reader)
          mask0 = mask0 and (0xffffffef).toInt()
        }
        5 -> {
          durationInSeconds = doubleAdapter.fromJson(reader)
          mask0 = mask0 and (0xffffffdf).toInt()
        }
        6 -> {
          ads = adArrayAdapter.fromJson(reader)
          mask0 = mask0 and (0xffffffbf).toInt()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // 0xffffff80 means bits 0–6 are all clear. A JSON object missing only "ads" leaves bit 6 set,
    // giving 0xffffffc0, and so uses the reflective path.
    if (mask0 == 0xffffff80.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Avail(
          availId = availId,
          startTime = startTime,
          startTimeInSeconds = startTimeInSeconds,
          availProgramDateTime = availProgramDateTime,
          duration = duration,
          durationInSeconds = durationInSeconds,
          ads = ads
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (lazily looked up on first use)
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Avail> = this.constructorRef ?:
          Avail::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Double::class.javaObjectType, String::class.java, String::class.java,
          Double::class.javaObjectType, Array<Ad>::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask makes the constructor substitute its default for each field whose bit is still
      // set; the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          availId,
          startTime,
          startTimeInSeconds,
          availProgramDateTime,
          duration,
          durationInSeconds,
          ads,
          mask0,
          null
      )
    }
  }

  /**
   * Rejects a null Avail; nullSafe() is the route for writing nulls.
   */
  override fun toJson(writer: JsonWriter, value_: Avail?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("availId")
    stringAdapter.toJson(writer, value_.availId)
    writer.name("startTime")
    stringAdapter.toJson(writer, value_.startTime)
    writer.name("startTimeInSeconds")
    doubleAdapter.toJson(writer, value_.startTimeInSeconds)
    writer.name("availProgramDateTime")
    stringAdapter.toJson(writer, value_.availProgramDateTime)
    writer.name("duration")
    stringAdapter.toJson(writer, value_.duration)
    writer.name("durationInSeconds")
    doubleAdapter.toJson(writer, value_.durationInSeconds)
    writer.name("ads")
    // Each Ad element is written by the Ad adapter that the array adapter wraps.
    adArrayAdapter.toJson(writer, value_.ads)
    writer.endObject()
  }

  /**
   * 27 is the length of "GeneratedJsonAdapter(Avail)": 21 + 5 + 1.
   */
  override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Avail").append(')') }
}
