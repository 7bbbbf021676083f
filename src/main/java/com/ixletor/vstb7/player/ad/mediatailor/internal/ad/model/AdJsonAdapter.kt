/*
 * Converts Ad values to and from JSON objects through Moshi. fromJson matches each key against a
 * fixed name table and decodes its value with one of three shared adapters. It also clears one bit
 * per field seen in a mask. When all thirteen fields appeared it calls the Ad constructor
 * directly. Otherwise it passes the mask to the synthetic default-arguments constructor, found by
 * reflection once and cached in constructorRef, so every still-set bit makes Kotlin use that
 * parameter's default. toJson writes all thirteen names in one fixed order.
 */
package com.ixletor.vstb7.player.ad.mediatailor.internal.ad.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AdJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Ad>() {
  /**
   * The index selectName returns is the position in this list, so the order here must match the
   * when branches in fromJson; a name not listed yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "startTime", "startTimeInSeconds", "adProgramDateTime", "duration", "durationInSeconds",
      "adId", "adParameters", "adSystem", "adTitle", "creativeId", "creativeSequence", "vastAdId",
      "skipOffset"
  )

  /**
   * Non-nullable, so a JSON null for startTime or adId fails the parse through Util.unexpectedNull
   * instead of storing null.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, setOf(),
      "startTime")

  /**
   * Double::class.java is the primitive double type here, so this adapter rejects JSON null as
   * well.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, setOf(),
      "startTimeInSeconds")

  /**
   * Shared by all eleven optional string fields; a JSON null becomes a Kotlin null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      setOf(), "adProgramDateTime")

  /**
   * A read-once cache; two threads may both do the lookup on first use, and each stores an
   * equivalent constructor.
   */
  @Volatile
  private var constructorRef: Constructor<Ad>? = null

  override fun fromJson(reader: JsonReader): Ad {
    // Starts with every bit set; the branch for name index i clears bit i, so a set bit means "not
    // in the JSON, use the default".
    var mask0 = -1
    reader.beginObject()
    var startTime: String? = null
    // The doubles start at 0.0 rather than null because the reflective constructor takes primitive
    // doubles and cannot unbox null; when the bit stays set, this placeholder is replaced by the
    // default.
    var startTimeInSeconds: Double? = 0.0
    var adProgramDateTime: String? = null
    var duration: String? = null
    var durationInSeconds: Double? = 0.0
    var adId: String? = null
    var adParameters: String? = null
    var adSystem: String? = null
    var adTitle: String? = null
    var creativeId: String? = null
    var creativeSequence: String? = null
    var vastAdId: String? = null
    var skipOffset: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are consumed with their values so the reader stays aligned on the next
          // key.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A repeated key simply overwrites the earlier value; its mask bit is already clear.
          startTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startTime",
              "startTime", reader)
          // Clears bit 0, the bit for startTime.
          mask0 = mask0 and (0xfffffffe).toInt()
        }
        1 -> {
          startTimeInSeconds = doubleAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("startTimeInSeconds", "startTimeInSeconds", reader)
          mask0 = mask0 and (0xfffffffd).toInt()
        }
        2 -> {
          adProgramDateTime = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0xfffffffb).toInt()
        }
        3 -> {
          duration = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0xfffffff7).toInt()
        }
        4 -> {
          durationInSeconds = doubleAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("durationInSeconds", "durationInSeconds", reader)
          mask0 = mask0 and (0xffffffef).toInt()
        }
        5 -> {
          adId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adId", "adId", reader)
          mask0 = mask0 and (0xffffffdf).toInt()
        }
        6 -> {
          adParameters = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0xffffffbf).toInt()
        }
        7 -> {
          adSystem = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0xffffff7f).toInt()
        }
        8 -> {
          adTitle = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0xfffffeff).toInt()
        }
        9 -> {
          creativeId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0xfffffdff).toInt()
        }
        10 -> {
          creativeSequence = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0xfffffbff).toInt()
        }
        11 -> {
          vastAdId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0xfffff7ff).toInt()
        }
        12 -> {
          skipOffset = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0xffffefff).toInt()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // 0xffffe000 means bits 0–12 are all clear. For example, a JSON without skipOffset leaves bit
    // 12 set, giving 0xfffff000, and takes the reflective branch.
    if (mask0 == 0xffffe000.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Ad(
          startTime = startTime!!,
          startTimeInSeconds = startTimeInSeconds!!,
          adProgramDateTime = adProgramDateTime,
          duration = duration,
          durationInSeconds = durationInSeconds!!,
          adId = adId!!,
          adParameters = adParameters,
          adSystem = adSystem,
          adTitle = adTitle,
          creativeId = creativeId,
          creativeSequence = creativeSequence,
          vastAdId = vastAdId,
          skipOffset = skipOffset
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (lazily looked up on first use)
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Ad> = this.constructorRef ?:
          Ad::class.java.getDeclaredConstructor(String::class.java, Double::class.javaPrimitiveType,
          String::class.java, String::class.java, Double::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // After the thirteen values come the mask, which chooses the defaulted parameters, and a
      // null for the constructor's marker parameter.
      return localConstructor.newInstance(
          startTime,
          startTimeInSeconds,
          adProgramDateTime,
          duration,
          durationInSeconds,
          adId,
          adParameters,
          adSystem,
          adTitle,
          creativeId,
          creativeSequence,
          vastAdId,
          skipOffset,
          mask0,
          null
      )
    }
  }

  /**
   * Writing a null Ad directly is refused; callers wanting null output wrap the adapter with
   * nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: Ad?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Null optional fields go through writer.nullValue, so whether they appear as null or are
    // dropped depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("startTime")
    stringAdapter.toJson(writer, value_.startTime)
    writer.name("startTimeInSeconds")
    doubleAdapter.toJson(writer, value_.startTimeInSeconds)
    writer.name("adProgramDateTime")
    nullableStringAdapter.toJson(writer, value_.adProgramDateTime)
    writer.name("duration")
    nullableStringAdapter.toJson(writer, value_.duration)
    writer.name("durationInSeconds")
    doubleAdapter.toJson(writer, value_.durationInSeconds)
    writer.name("adId")
    stringAdapter.toJson(writer, value_.adId)
    writer.name("adParameters")
    nullableStringAdapter.toJson(writer, value_.adParameters)
    writer.name("adSystem")
    nullableStringAdapter.toJson(writer, value_.adSystem)
    writer.name("adTitle")
    nullableStringAdapter.toJson(writer, value_.adTitle)
    writer.name("creativeId")
    nullableStringAdapter.toJson(writer, value_.creativeId)
    writer.name("creativeSequence")
    nullableStringAdapter.toJson(writer, value_.creativeSequence)
    writer.name("vastAdId")
    nullableStringAdapter.toJson(writer, value_.vastAdId)
    writer.name("skipOffset")
    nullableStringAdapter.toJson(writer, value_.skipOffset)
    writer.endObject()
  }

  /**
   * Capacity 24 is the exact length of "GeneratedJsonAdapter(Ad)": 21 + 2 + 1.
   */
  override fun toString(): String = buildString(24) {
      append("GeneratedJsonAdapter(").append("Ad").append(')') }
}
