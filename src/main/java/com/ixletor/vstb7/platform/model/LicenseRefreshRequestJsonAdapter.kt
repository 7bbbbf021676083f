/*
 * Converts LicenseRefreshRequest objects to and from JSON objects with seven named fields using
 * Moshi. fromJson reads the names in any order into local variables. It records in a bit mask
 * which properties that have defaults were seen. It then builds the object with the plain
 * constructor when all of those appeared. Otherwise it uses Kotlin's defaults constructor, found
 * by reflection and cached in constructorRef. toJson writes every property back under the same
 * names in a fixed order, with one shared adapter for the String fields and nullable adapters for
 * drm and delivery.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LicenseRefreshRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<LicenseRefreshRequest>() {
  /**
   * A name's position in this list is the index selectName returns, so the numbers in fromJson's
   * when branches must follow this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("deviceName",
      "deviceId",
      "contentId",
      "drm",
      "delivery",
      "licenseUrl",
      "licenseRefreshToken")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "deviceName")

  private val nullableDrmTypeAdapter: JsonAdapter<DrmType?> =
      moshi.adapter(DrmType::class.java, emptySet(), "drm")

  private val nullableDeliveryAdapter: JsonAdapter<Delivery?> =
      moshi.adapter(Delivery::class.java, emptySet(), "delivery")

  @Volatile
  private var constructorRef: Constructor<LicenseRefreshRequest>? = null

  override fun toString(): String = "GeneratedJsonAdapter(LicenseRefreshRequest)"

  override fun fromJson(reader: JsonReader): LicenseRefreshRequest {
    // Starts with every bit set, and a bit is cleared when the property at that options index is
    // read. Only deviceName (0), deviceId (1), drm (3) and delivery (4) touch the mask, because
    // they are the properties with defaults.
    var mask0 = -1
    var deviceName: String? = null
    var deviceId: String? = null
    var contentId: String? = null
    var drm: DrmType? = null
    var delivery: Delivery? = null
    var licenseUrl: String? = null
    var licenseRefreshToken: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null here fails at once with unexpectedNull, so the bit is cleared only after a
          // non-null string has been stored.
          deviceName = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("deviceName", "deviceName", reader)
          mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
          deviceId = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("deviceId", "deviceId", reader)
          mask0 = mask0 and (1 shl 1).inv()
        }
        // contentId has no mask bit because it has no default, so its absence is caught after the
        // loop by missingProperty.
        2 -> contentId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("contentId", "contentId", reader)
        3 -> {
          // A JSON null is accepted and still clears the bit, so an explicit null replaces any
          // default for drm, and the same holds for delivery below.
          drm = nullableDrmTypeAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          delivery = nullableDeliveryAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> licenseUrl = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("licenseUrl", "licenseUrl", reader)
        6 -> licenseRefreshToken = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("licenseRefreshToken", "licenseRefreshToken", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All properties with default values were present.
    if (mask0 == -28) {
      return LicenseRefreshRequest(
          deviceName = deviceName as String,
          deviceId = deviceId as String,
          contentId = contentId ?: throw Util.missingProperty("contentId", "contentId", reader),
          drm = drm,
          delivery = delivery,
          licenseUrl = licenseUrl ?: throw Util.missingProperty("licenseUrl", "licenseUrl", reader),
          licenseRefreshToken = licenseRefreshToken ?: throw
              Util.missingProperty("licenseRefreshToken", "licenseRefreshToken", reader)
      )
    } else {
      // Use the synthetic defaults constructor with the mask of absent properties.
      val localConstructor: Constructor<LicenseRefreshRequest> = this.constructorRef
          ?: LicenseRefreshRequest::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, String::class.java, DrmType::class.java, Delivery::class.java,
              String::class.java, String::class.java, Integer.TYPE,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing mask tells the constructor which arguments to replace with defaults. For
      // example, if only deviceId was missing, mask0 is -26, so bit 1 selects its default and the
      // null passed for it is ignored. The final null fills the marker parameter.
      return localConstructor.newInstance(
          deviceName,
          deviceId,
          contentId ?: throw Util.missingProperty("contentId", "contentId", reader),
          drm,
          delivery,
          licenseUrl ?: throw Util.missingProperty("licenseUrl", "licenseUrl", reader),
          licenseRefreshToken ?: throw
              Util.missingProperty("licenseRefreshToken", "licenseRefreshToken", reader),
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: LicenseRefreshRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All seven names are written in options order, including those whose values equal their
    // defaults.
    writer.beginObject()
    writer.name("deviceName")
    stringAdapter.toJson(writer, value_.deviceName)
    writer.name("deviceId")
    stringAdapter.toJson(writer, value_.deviceId)
    writer.name("contentId")
    stringAdapter.toJson(writer, value_.contentId)
    writer.name("drm")
    nullableDrmTypeAdapter.toJson(writer, value_.drm)
    writer.name("delivery")
    nullableDeliveryAdapter.toJson(writer, value_.delivery)
    writer.name("licenseUrl")
    stringAdapter.toJson(writer, value_.licenseUrl)
    writer.name("licenseRefreshToken")
    stringAdapter.toJson(writer, value_.licenseRefreshToken)
    writer.endObject()
  }
}
