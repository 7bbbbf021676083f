/*
 * Converts APSContent to and from a JSON object, using the keys "contentrating" and "len" in place
 * of the property names rating and length. fromJson reads keys in any order into local nullable
 * slots and records in a bit mask which defaulted properties arrived. It then builds the object
 * either through the primary constructor or, when a default is needed, through a reflectively
 * looked-up constructor cached in a volatile field. toJson writes every property back under the
 * same keys, and both directions share one String adapter and one map adapter obtained once from
 * the given Moshi.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class APSContentJsonAdapter(
    moshi: Moshi
) : JsonAdapter<APSContent>() {
    /**
     * Key order matters: selectName returns the position in this list, so the when branches 0 to 6
     * must match these positions.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
            "contentrating", "genre", "channel", "len", "language", "customExtensions")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "id")

    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            Any::class.java), emptySet(), "customExtensions")

    /**
     * Concurrent first calls may each look up the constructor; a later write only replaces an
     * equivalent reference.
     */
    @Volatile
    private var constructorRef: Constructor<APSContent>? = null

    override fun fromJson(reader: JsonReader): APSContent {
        var id: String? = null
        var rating: String? = null
        var genre: String? = null
        var channel: String? = null
        var length: String? = null
        var language: String? = null
        var customExtensions: Map<String, Any>? = null
        // Starts with all bits set, and a set bit means "use the default" for that constructor
        // parameter; only bit 4 (length) and bit 6 (customExtensions) are ever cleared, matching
        // their parameter positions.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // selectName gives -1 for names not in options; both name and value are
                    // skipped, so unknown keys are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for a required string fails here with unexpectedNull,
                    // while a key that never appears fails later with missingProperty.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                            "id", reader)
                }
                1 -> {
                    rating = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rating",
                            "contentrating", reader)
                }
                2 -> {
                    genre = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("genre",
                            "genre", reader)
                }
                3 -> {
                    channel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channel",
                            "channel", reader)
                }
                4 -> {
                    length = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("length",
                            "len", reader)
                    // Clearing bit 4 records that "len" was supplied, so the empty-string default
                    // is not applied.
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    language = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language",
                            "language", reader)
                }
                6 -> {
                    // Null is accepted here and bit 6 is still cleared, so an explicit null is
                    // kept as given.
                    customExtensions = nullableMapOfStringAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
            }
        }
        reader.endObject()

        // All defaulted properties were present, so the primary constructor can be used
        if (mask0 == 0xFFFFFFAF.toInt()) {
            // 0xFFFFFFAF is -1 with bits 4 and 6 cleared. For JSON that has "len" but no
            // "customExtensions", mask0 ends as 0xFFFFFFBF, so the reflective path below runs and
            // customExtensions takes its default.
            return APSContent(
                    id = id ?: throw Util.missingProperty("id", "id", reader),
                    rating = rating ?: throw Util.missingProperty("rating", "contentrating",
                            reader),
                    genre = genre ?: throw Util.missingProperty("genre", "genre", reader),
                    channel = channel ?: throw Util.missingProperty("channel", "channel", reader),
                    length = length as String,
                    language = language ?: throw Util.missingProperty("language", "language",
                            reader),
                    customExtensions = customExtensions
            )
        }

        @Suppress("UNCHECKED_CAST")
        var constructorRef = this.constructorRef
        if (constructorRef == null) {
            // The parameter types are the seven properties in declaration order followed by the
            // Int mask and the marker type, so adding or reordering data class properties requires
            // changing this list.
            constructorRef = APSContent::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, String::class.java, String::class.java, String::class.java,
            String::class.java, Map::class.java, Int::class.javaPrimitiveType ?: Int::class.java,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = constructorRef
        }
        // length may still be null here; its bit in mask0 is then set, so the constructor
        // substitutes the empty-string default.
        return constructorRef.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            rating ?: throw Util.missingProperty("rating", "contentrating", reader),
            genre ?: throw Util.missingProperty("genre", "genre", reader),
            channel ?: throw Util.missingProperty("channel", "channel", reader),
            length,
            language ?: throw Util.missingProperty("language", "language", reader),
            customExtensions,
            mask0,
            /*DefaultConstructorMarker*/null)
    }

    override fun toJson(writer: JsonWriter, value_: APSContent?) {
        // Nullable values must be written through nullSafe(), as the message states.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)

        writer.name("contentrating")
        stringAdapter.toJson(writer, value_.rating)

        writer.name("genre")
        stringAdapter.toJson(writer, value_.genre)

        writer.name("channel")
        stringAdapter.toJson(writer, value_.channel)

        writer.name("len")
        stringAdapter.toJson(writer, value_.length)

        writer.name("language")
        stringAdapter.toJson(writer, value_.language)

        // The key is always written; when customExtensions is null, the map adapter receives null.
        writer.name("customExtensions")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.customExtensions)

        writer.endObject()
    }

    override fun toString(): String {
        return StringBuilder(32).append("GeneratedJsonAdapter(").append("APSContent").append(')')
                .toString()
    }
}
