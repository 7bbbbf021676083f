/*
 * Converts KeyframeMetadata to and from a JSON object with the keys name, ia, frequency, width,
 * height, rows and columns. fromJson reads the keys in any order into nullable locals and builds
 * the object only after the JSON object closes. toJson writes every property back in a fixed
 * order. genericName is the only optional property, so a bit mask tracks whether its key was seen
 * and picks either the plain constructor or a cached reflective constructor that applies its
 * default.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class KeyframeMetadataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<KeyframeMetadata>() {

    /**
     * The positions in this list are the indices that selectName returns and that the branches in
     * fromJson match, so reordering, adding or removing a key needs the same change to those
     * branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "name",
        "ia",
        "frequency",
        "width",
        "height",
        "rows",
        "columns"
    )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "genericName")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableList::class.java,
                String::class.java
            ),
            emptySet(),
            "spriteSuffixes"
        )

    /**
     * A single primitive-int adapter serves all five numeric fields: frequency, width, height,
     * rows and columns.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.javaPrimitiveType,
        emptySet(),
        "thumbnailFrequency"
    )

    @Volatile
    private var constructorRef: Constructor<KeyframeMetadata>? = null

    override fun toString(): String =
        buildString(38) {
            append("GeneratedJsonAdapter(")
            append("KeyframeMetadata")
            append(')')
        }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): KeyframeMetadata {
        // Each holder stays null until its key is read, and a key that appears twice keeps the
        // later value.
        var genericName: String? = null
        var spriteSuffixes: List<String>? = null

        var thumbnailFrequency: Int? = null
        var thumbnailWidth: Int? = null
        var thumbnailHeight: Int? = null
        var numberOfRows: Int? = null
        var numberOfColumns: Int? = null

        // Bit 0 stays set while genericName is absent, so its default value is used
        var mask0 = -1

        reader.beginObject()

        // selectName yields 0 to 6 for known keys, in options order, and -1 for any other key.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    genericName = this.nullableStringAdapter.fromJson(reader)
                    // Clearing bit 0 records that name was present, even when its value was null.
                    // Example: -1 (0xFFFFFFFF) and 0xFFFFFFFE gives 0xFFFFFFFE, which is -2.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                // A required value that is present but null fails at once with unexpectedNull,
                // which names both the Kotlin property and the JSON key.
                1 -> spriteSuffixes = listOfStringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "spriteSuffixes",
                        "ia",
                        reader
                    )
                2 -> thumbnailFrequency = this.intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "thumbnailFrequency",
                        "frequency",
                        reader
                    )
                3 -> thumbnailWidth = this.intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "thumbnailWidth",
                        "width",
                        reader
                    )
                4 -> thumbnailHeight = this.intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "thumbnailHeight",
                        "height",
                        reader
                    )
                5 -> numberOfRows = this.intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "numberOfRows",
                        "rows",
                        reader
                    )
                6 -> numberOfColumns = this.intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "numberOfColumns",
                        "columns",
                        reader
                    )
                -1 -> {
                    // selectName does not consume an unmatched name, so the name is skipped before
                    // its value to keep the reader on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // This equality holds only when name was read, because bit 0 is the only bit ever cleared;
        // no default is then needed and the plain constructor is enough. A required field still
        // missing after the loop throws missingProperty here.
        if (mask0 == 0xfffffffe.toInt()) {
            return KeyframeMetadata(
                genericName = genericName,
                spriteSuffixes = spriteSuffixes
                    ?: throw Util.missingProperty(
                        "spriteSuffixes", "ia", reader
                    ),
                thumbnailFrequency = thumbnailFrequency
                    ?: throw Util.missingProperty(
                        "thumbnailFrequency", "frequency", reader
                    ),
                thumbnailWidth = thumbnailWidth
                    ?: throw Util.missingProperty(
                        "thumbnailWidth", "width", reader
                    ),
                thumbnailHeight = thumbnailHeight
                    ?: throw Util.missingProperty(
                        "thumbnailHeight", "height", reader
                    ),
                numberOfRows = numberOfRows
                    ?: throw Util.missingProperty(
                        "numberOfRows", "rows", reader
                    ),
                numberOfColumns = numberOfColumns
                    ?: throw Util.missingProperty(
                        "numberOfColumns", "columns", reader
                    )
            )
        }

        // Use the synthetic defaults constructor so that absent optional values get their defaults
        val localConstructor: Constructor<KeyframeMetadata> = this.constructorRef
            ?: KeyframeMetadata::class.java.getDeclaredConstructor(
                String::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }

        // Reached only when name never appeared, so mask0 is still -1 and its set bit 0 makes the
        // constructor use genericName's default of null; the trailing null fills the marker
        // parameter.
        return localConstructor.newInstance(
            genericName,
            spriteSuffixes
                ?: throw Util.missingProperty(
                    "spriteSuffixes", "ia", reader
                ),
            thumbnailFrequency
                ?: throw Util.missingProperty(
                    "thumbnailFrequency", "frequency", reader
                ),
            thumbnailWidth
                ?: throw Util.missingProperty(
                    "thumbnailWidth", "width", reader
                ),
            thumbnailHeight
                ?: throw Util.missingProperty(
                    "thumbnailHeight", "height", reader
                ),
            numberOfRows
                ?: throw Util.missingProperty(
                    "numberOfRows", "rows", reader
                ),
            numberOfColumns
                ?: throw Util.missingProperty(
                    "numberOfColumns", "columns", reader
                ),
            mask0,
            null
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: KeyframeMetadata?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }

        // Keys are written in the same order as options, and name is always written, even when
        // genericName is null.
        writer.beginObject()
        writer.name("name")
        this.nullableStringAdapter.toJson(writer, value_.genericName)
        writer.name("ia")
        listOfStringAdapter.toJson(writer, value_.spriteSuffixes)
        writer.name("frequency")
        this.intAdapter.toJson(writer, value_.thumbnailFrequency)
        writer.name("width")
        this.intAdapter.toJson(writer, value_.thumbnailWidth)
        writer.name("height")
        this.intAdapter.toJson(writer, value_.thumbnailHeight)
        writer.name("rows")
        this.intAdapter.toJson(writer, value_.numberOfRows)
        writer.name("columns")
        this.intAdapter.toJson(writer, value_.numberOfColumns)
        writer.endObject()
    }
}
