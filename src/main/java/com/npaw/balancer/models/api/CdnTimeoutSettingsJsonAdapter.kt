/*
 * Converts CdnTimeoutSettings to and from JSON with Moshi, mapping the JSON key
 * apiWaitTimeMilliseconds onto the decisionCallWaitTime property. While reading, a bit mask
 * records which of the three keys appeared. When all three appear, the public constructor is
 * called. Otherwise a reflective constructor that takes the mask fills the missing properties with
 * their Kotlin defaults. Writing always emits all three keys.
 */
package com.npaw.balancer.models.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class CdnTimeoutSettingsJsonAdapter(moshi: Moshi) : JsonAdapter<CdnTimeoutSettings>() {
  /**
   * The index order here matches the selectName branches: 0 is connect, 1 is read and 2 is
   * apiWaitTimeMilliseconds.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("connectTimeoutMilliseconds",
      "readTimeoutMilliseconds", "apiWaitTimeMilliseconds")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "connectTimeoutMilliseconds")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "decisionCallWaitTime")

  /**
   * Caches the default-arguments constructor, which is looked up on the first read that has a
   * missing key; volatile so other threads see the cached value.
   */
  @Volatile
  private var constructorRef: Constructor<CdnTimeoutSettings>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("CdnTimeoutSettings").append(')')
  }

  public override fun fromJson(reader: JsonReader): CdnTimeoutSettings {
    var connectTimeoutMilliseconds: Int? = 0
    var readTimeoutMilliseconds: Int? = 0
    var decisionCallWaitTime: Long? = 0L
    // Each bit starts set, meaning use the default, and reading a key clears its bit; reading only
    // the connect key leaves the mask at 0xfffffffe.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null throws JsonDataException instead of falling back to the default.
          connectTimeoutMilliseconds = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("connectTimeoutMilliseconds", "connectTimeoutMilliseconds",
              reader)
          mask = mask and 0x1.inv()
        }
        1 -> {
          readTimeoutMilliseconds = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("readTimeoutMilliseconds", "readTimeoutMilliseconds", reader)
          mask = mask and 0x2.inv()
        }
        2 -> {
          decisionCallWaitTime = longAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("decisionCallWaitTime", "apiWaitTimeMilliseconds", reader)
          mask = mask and 0x4.inv()
        }
        else -> {
          // Unknown name, skip it.
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 means bits 0 to 2 were all cleared, so every key was present.
    if (mask == 0xfffffff8.toInt()) {
      // All parameters were present, call constructor directly
      return CdnTimeoutSettings(
          connectTimeoutMilliseconds = connectTimeoutMilliseconds!!,
          readTimeoutMilliseconds = readTimeoutMilliseconds!!,
          decisionCallWaitTime = decisionCallWaitTime!!
      )
    }
    val localConstructor = this.constructorRef ?: CdnTimeoutSettings::class.java.getDeclaredConstructor(
        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Long::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
        it }
    // For bits still set, the constructor ignores the zero passed in and applies the declared
    // default; the trailing null fills the marker parameter.
    return localConstructor.newInstance(
        connectTimeoutMilliseconds,
        readTimeoutMilliseconds,
        decisionCallWaitTime,
        mask,
        null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: CdnTimeoutSettings?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("connectTimeoutMilliseconds")
    intAdapter.toJson(writer, value_.connectTimeoutMilliseconds)
    writer.name("readTimeoutMilliseconds")
    intAdapter.toJson(writer, value_.readTimeoutMilliseconds)
    writer.name("apiWaitTimeMilliseconds")
    longAdapter.toJson(writer, value_.decisionCallWaitTime)
    writer.endObject()
  }
}
