/*
 * Converts TrackingResponse to and from JSON with Moshi. fromJson matches the three known names
 * through the options table and passes their values to the string and Avail-array adapters. It
 * skips unknown names and records in a bit mask which properties appeared. When all three appeared
 * it calls the primary constructor directly; otherwise it looks up the synthetic defaults
 * constructor by reflection once, caches it, and passes the mask so omitted fields take their
 * defaults. toJson always writes all three names, nulls included.
 */
package com.ixletor.vstb7.player.ad.mediatailor.internal.ad.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class TrackingResponseJsonAdapter(moshi: Moshi) : JsonAdapter<TrackingResponse>() {
    /**
     * The name order here fixes the indices 0, 1 and 2 that selectName returns in fromJson, so
     * reordering it means changing the when branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("dashAvailabilityStartTime",
            "nextToken",
            "avails")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "dashAvailabilityStartTime")

    private val nullableArrayOfAvailAdapter: JsonAdapter<Array<Avail>?> =
            moshi.adapter(com.squareup.moshi.Types.arrayOf(Avail::class.java), emptySet(), "avails")

    @Volatile
    private var constructorRef: Constructor<TrackingResponse>? = null

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("TrackingResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): TrackingResponse {
        var dashAvailabilityStartTime: String? = null
        var nextToken: String? = null
        var avails: Array<Avail>? = null
        // One bit per property, cleared when the property was read from JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    dashAvailabilityStartTime = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    nextToken = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    avails = this.nullableArrayOfAvailAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -8 is -1 with its low three bits cleared, meaning all three names were present. For
        // example, reading only avails gives -1 and not 4 = -5, which takes the reflective path
        // below.
        if (mask0 == -8) {
            return TrackingResponse(
                    dashAvailabilityStartTime = dashAvailabilityStartTime,
                    nextToken = nextToken,
                    avails = avails
            )
        }
        // Missing properties fall back to the constructor defaults
        val localConstructor: Constructor<TrackingResponse> = this.constructorRef
                ?: TrackingResponse::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        Array<Avail>::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
        // The trailing null fills the marker parameter, and the mask tells the synthetic
        // constructor which arguments to replace with their defaults.
        return localConstructor.newInstance(dashAvailabilityStartTime, nextToken, avails, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: TrackingResponse?): Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("dashAvailabilityStartTime")
        this.nullableStringAdapter.toJson(writer, value_.dashAvailabilityStartTime)
        writer.name("nextToken")
        this.nullableStringAdapter.toJson(writer, value_.nextToken)
        writer.name("avails")
        this.nullableArrayOfAvailAdapter.toJson(writer, value_.avails)
        writer.endObject()
    }
}
