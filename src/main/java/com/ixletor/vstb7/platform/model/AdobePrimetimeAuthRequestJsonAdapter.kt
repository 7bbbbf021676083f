/*
 * Reads and writes AdobePrimetimeAuthRequest as JSON. fromJson collects values into locals and
 * uses a bit mask to track which defaulted parameters were seen. If both optional ids appeared, it
 * calls the constructor directly. Otherwise it calls the synthetic defaults constructor, passing
 * the mask so the class fills in the omitted ones. That constructor is looked up once by
 * reflection and then cached, and toJson hands all four fields to the writer.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AdobePrimetimeAuthRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AdobePrimetimeAuthRequest>() {
  /**
   * The position of each name here is the index selectName returns, which the when branches below
   * rely on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("deviceId", "deviceInfo",
      "userId", "profileId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "deviceId")

  /**
   * A separate nullable adapter is kept because userId and profileId may legitimately hold null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "userId")

  /**
   * The field is volatile so a constructor cached by one thread is visible to others; a race only
   * repeats the lookup, which finds the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<AdobePrimetimeAuthRequest>? = null

  public override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("AdobePrimetimeAuthRequest").append(')') }

  public override fun fromJson(reader: JsonReader): AdobePrimetimeAuthRequest {
    var deviceId: String? = null
    var deviceInfo: String? = null
    var userId: String? = null
    var profileId: String? = null
    // Each set bit marks a parameter still to be defaulted: bit 2 is userId and bit 3 is
    // profileId, matching their constructor positions. The mask starts with every bit set.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // deviceId was annotated as @NonNull, so out-of-order nulls are verified.
          deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
              "deviceId", reader)
        }
        1 -> {
          // deviceInfo was annotated as @NonNull, so out-of-order nulls are verified.
          deviceInfo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceInfo",
              "deviceInfo", reader)
        }
        2 -> {
          userId = nullableStringAdapter.fromJson(reader)
          // Bit 2 is cleared even when the value is JSON null, because an explicit null counts as
          // supplied rather than missing.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          profileId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffffff3 is -1 with bits 2 and 3 cleared, meaning both optional keys were present; for
    // example, only userId present leaves 0xfffffffb, which falls through to the reflective path.
    if (mask0 == 0xfffffff3.toInt()) {
      // All parameters with defaults are provided, invoke the constructor directly.
      return AdobePrimetimeAuthRequest(
          deviceId = deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader),
          deviceInfo = deviceInfo ?: throw Util.missingProperty("deviceInfo", "deviceInfo", reader),
          userId = userId,
          profileId = profileId
      )
    }
    // The parameter types are the four properties, then the int mask, then the marker type, which
    // is the shape of Kotlin's synthetic constructor for default arguments.
    val localConstructor: Constructor<AdobePrimetimeAuthRequest> = this.constructorRef ?:
        AdobePrimetimeAuthRequest::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Required ids are still checked for absence here. For a slot whose mask bit is set, the null
    // passed is replaced by that parameter's default, and the final null fills the marker
    // argument.
    return localConstructor.newInstance(
        deviceId ?: throw Util.missingProperty("deviceId", "deviceId", reader),
        deviceInfo ?: throw Util.missingProperty("deviceInfo", "deviceInfo", reader),
        userId,
        profileId,
        mask0,
        null
    )
  }

  /**
   * Keys are written in declaration order: the required ones through the non-null adapter and the
   * ids through the nullable one.
   */
  public override fun toJson(writer: JsonWriter, value_: AdobePrimetimeAuthRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("deviceId")
    stringAdapter.toJson(writer, value_.deviceId)
    writer.name("deviceInfo")
    stringAdapter.toJson(writer, value_.deviceInfo)
    writer.name("userId")
    nullableStringAdapter.toJson(writer, value_.userId)
    writer.name("profileId")
    nullableStringAdapter.toJson(writer, value_.profileId)
    writer.endObject()
  }
}
