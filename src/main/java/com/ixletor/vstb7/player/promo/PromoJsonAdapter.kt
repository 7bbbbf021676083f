/*
 * Converts Promo to and from a JSON object with Moshi. fromJson matches each key by its index in
 * options and reads the value with a per-type adapter. For each defaulted field it sees, it clears
 * that field's bit in a mask. If all three defaulted fields appeared, it calls the Promo
 * constructor directly; otherwise it calls Kotlin's synthetic default-arguments constructor, found
 * by reflection and cached in constructorRef. toJson writes all eight fields in a fixed order.
 */
package com.ixletor.vstb7.player.promo

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PromoJsonAdapter(
		moshi: Moshi,
) : JsonAdapter<Promo>() {
 /**
  * The position in this list is the value selectName returns, so the when branches 0 to 7 depend
  * on this order.
  */
 private val options: JsonReader.Options = JsonReader.Options.of("contentId",
      "catalogType", "duration", "start", "end", "skippable", "skipOffset", "title")

  /**
   * Reused for both contentId and catalogType, since both are plain strings.
   */
  private val idAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  /**
   * Shared by duration, start, end and skipOffset.
   */
  private val durationMsAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java,
      emptySet(), "durationMs")

  private val isSkippableAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "isSkippable")

  private val titleAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "title")

  /**
   * Volatile so that a constructor cached by one thread is visible to other threads that read it
   * later.
   */
  @Volatile
  private var constructorRef: Constructor<Promo>? = null

  override fun fromJson(reader: JsonReader): Promo {
    var id: String? = null
    var type: String? = null
    var durationMs: Double? = null
    var startTimeOffsetMs: Double? = null
    var endTimeOffsetMs: Double? = null
    var isSkippable: Boolean = false
    // Placeholder only: when skipOffset is absent, bit 6 stays set and the default constructor
    // substitutes -1.0 for this 0.0.
    var skipOffsetMs: Double = 0.0
    var title: String? = null
    // With all bits set, every defaulted parameter counts as missing; branches 5, 6 and 7 each
    // clear their own bit once the key has been read.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
        	// Unknown keys are consumed and ignored.
        	reader.skipName()
	        reader.skipValue()
        }
        // A JSON null for a required field throws at once, and a repeated key overwrites the
        // earlier value.
        0 -> id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "contentId",
            reader)
        1 -> type = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "catalogType",
            reader)
        2 -> durationMs = durationMsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("durationMs",
            "duration", reader)
        3 -> startTimeOffsetMs = durationMsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startTimeOffsetMs",
            "start", reader)
        4 -> endTimeOffsetMs = durationMsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endTimeOffsetMs",
            "end", reader)
        5 -> {
          isSkippable = isSkippableAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("isSkippable", "skippable", reader)
          mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
        	skipOffsetMs = durationMsAdapter.fromJson(reader) ?: throw
        	Util.unexpectedNull("skipOffsetMs", "skipOffset", reader)
         	mask = mask and 0xffffffbf.toInt()
        }
        7 -> {
          // Null is accepted here and the bit is still cleared, so an explicit null title is
          // passed through as null.
          title = titleAdapter.fromJson(reader)
          mask = mask and 0xffffff7f.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffff1f has bits 5, 6 and 7 clear, meaning all three defaulted keys were read. For
    // example, with only skippable present the mask is 0xffffffdf, which takes the reflective
    // branch.
    @Suppress("IfThenToElvis")
    return if (mask == 0xffffff1f.toInt()) {
      Promo(
          id = id ?: throw Util.missingProperty("id", "contentId", reader),
          type = type ?: throw Util.missingProperty("type", "catalogType", reader),
          durationMs = durationMs ?: throw Util.missingProperty("durationMs", "duration", reader),
          startTimeOffsetMs = startTimeOffsetMs ?: throw Util.missingProperty("startTimeOffsetMs",
	          "start", reader),

          endTimeOffsetMs = endTimeOffsetMs ?: throw Util.missingProperty("endTimeOffsetMs", "end", reader),
          isSkippable = isSkippable,
          skipOffsetMs = skipOffsetMs,
          title = title
      )
    } else {
      // The synthetic constructor takes the eight properties, then the mask and a marker, and uses
      // the default for each parameter whose mask bit is still set.
      val localConstructor: Constructor<Promo> = this.constructorRef ?:
          Promo::class.java.getDeclaredConstructor(
              String::class.java, String::class.java,
              Double::class.javaPrimitiveType, Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
              Boolean::class.javaPrimitiveType,
              Double::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "contentId", reader),
          type ?: throw Util.missingProperty("type", "catalogType", reader),
          durationMs ?: throw Util.missingProperty("durationMs", "duration", reader),
          startTimeOffsetMs ?: throw Util.missingProperty("startTimeOffsetMs", "start", reader),
          endTimeOffsetMs ?: throw Util.missingProperty("endTimeOffsetMs", "end", reader),
          isSkippable,
          skipOffsetMs,
          title,
          mask,  /* DefaultConstructorMarker */null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: Promo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Defaulted fields are written too, so a skipOffset of -1.0 appears explicitly in the output
    // instead of being left to the default.
    writer.beginObject()
    writer.name("contentId")
    idAdapter.toJson(writer, value_.id)

    writer.name("catalogType")
    idAdapter.toJson(writer, value_.type)

    writer.name("duration")
    durationMsAdapter.toJson(writer, value_.durationMs)

    writer.name("start")
    durationMsAdapter.toJson(writer, value_.startTimeOffsetMs)

    writer.name("end")
    durationMsAdapter.toJson(writer, value_.endTimeOffsetMs)

    writer.name("skippable")
    isSkippableAdapter.toJson(writer, value_.isSkippable)

    writer.name("skipOffset")
    durationMsAdapter.toJson(writer, value_.skipOffsetMs)

    writer.name("title")
    titleAdapter.toJson(writer, value_.title)

    writer.endObject()
  }

  /**
   * Identifies this adapter when printed.
   */
  override fun toString(): String = "GeneratedJsonAdapter(${"Promo"})"
}
