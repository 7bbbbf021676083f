/*
 * Converts BookmarksCount to and from a JSON object with the single integer field "count". When
 * reading, fromJson records in a bitmask whether "count" appeared. If it did, the plain
 * constructor is used; if not, a cached reflective constructor fills in the class default. toJson
 * always writes the field.
 */
package com.ixletor.vstb7.bookmarks.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BookmarksCountJsonAdapter(moshi: Moshi) : JsonAdapter<BookmarksCount>() {
  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("BookmarksCount").append(')')
  }

  private val options: JsonReader.Options = JsonReader.Options.of("count")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!,
      emptySet(), "count")

  /**
   * Set once on first reflective lookup; volatile so other threads see the stored reference.
   */
  @Volatile
  private var constructorRef: Constructor<BookmarksCount>? = null

  public override fun fromJson(reader: JsonReader): BookmarksCount {
    var count: Int = 0
    // All bits set means every field still needs its default; bit 0 stands for count.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null throws instead of falling back to the default.
          count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count",
              reader)
          // Clear the default bit for count
          mask0 = mask0 and 1.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // Equal to -2 only when bit 0 was cleared, meaning count was read.
    if (mask0 == 1.inv()) {
      return BookmarksCount(
          count = count
      )
    }

    // Missing fields are filled in by the synthetic defaults constructor
    val localConstructor: Constructor<BookmarksCount> = this.constructorRef
        ?: BookmarksCount::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
    // Here mask0 is still -1, so the class default replaces count; null fills the marker
    // parameter.
    return localConstructor.newInstance(count, mask0, null)
  }

  public override fun toJson(writer: JsonWriter, value: BookmarksCount?) {
    if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

    writer.beginObject()
    writer.name("count")
    intAdapter.toJson(writer, value.count)

    writer.endObject()
  }
}
