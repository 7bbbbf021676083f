/*
 * Converts APSApplication to and from JSON with Moshi, mapping the JSON keys storeurl and ext onto
 * the properties storeURL and appExtension. fromJson reads the object key by key through the
 * delegate adapters built in the constructor, then checks the seven required values. It builds the
 * result through the plain constructor when customExtensions appeared. When customExtensions never
 * appeared, it uses a default-arguments constructor looked up by reflection and cached in
 * constructorRef. toJson writes all eight keys in a fixed order through the same delegates. The
 * only mutable state is constructorRef, which every call on one adapter instance shares.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class APSApplicationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<APSApplication>() {
    /**
     * The index order here is what the when branches in fromJson rely on: selectName returns 0 for
     * id through 7 for customExtensions. Reordering these names without renumbering the branches
     * would route values into the wrong variables.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name",
        "domain", "bundle", "storeurl", "content", "ext", "customExtensions")

    /**
     * This one String adapter serves all five string properties, even though it is requested with
     * the id label.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "id")

    private val aPSContentAdapter: JsonAdapter<APSContent> =
        moshi.adapter(APSContent::class.java, emptySet(), "content")

    private val aPSApplicationExtensionAdapter: JsonAdapter<APSApplicationExtension> =
        moshi.adapter(APSApplicationExtension::class.java, emptySet(),
            "appExtension")

    /**
     * Declared nullable, so a JSON null under customExtensions is accepted and stored, while the
     * same null under any other key throws.
     */
    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java,
            String::class.java, Any::class.java), emptySet(), "customExtensions")

    // Cached synthetic default-arguments constructor, resolved lazily.
    @Volatile
    private var constructorRef: Constructor<APSApplication>? = null

    /**
     * The capacity of 36 equals the length of the built text: 21 characters for the prefix, 14 for
     * APSApplication and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("APSApplication").append(')')
    }

    override fun fromJson(reader: JsonReader): APSApplication {
        var id: String? = null
        var name: String? = null
        var domain: String? = null
        var bundle: String? = null
        var storeURL: String? = null
        var content: APSContent? = null
        var appExtension: APSApplicationExtension? = null
        var customExtensions: Map<String, Any>? = null
        // Tracks which defaulted constructor parameters were supplied. Starting at -1 sets every
        // bit, which marks all of them as still needing their default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Duplicate keys are not rejected: a later occurrence simply overwrites the earlier
            // value.
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }
                2 -> {
                    domain = stringAdapter.fromJson(reader)
                    if (domain == null) {
                        throw Util.unexpectedNull("domain", "domain", reader)
                    }
                }
                3 -> {
                    bundle = stringAdapter.fromJson(reader)
                    if (bundle == null) {
                        throw Util.unexpectedNull("bundle", "bundle", reader)
                    }
                }
                4 -> {
                    storeURL = stringAdapter.fromJson(reader)
                    if (storeURL == null) {
                        throw Util.unexpectedNull("storeURL", "storeurl", reader)
                    }
                }
                5 -> {
                    content = aPSContentAdapter.fromJson(reader)
                    if (content == null) {
                        throw Util.unexpectedNull("content", "content", reader)
                    }
                }
                6 -> {
                    appExtension = aPSApplicationExtensionAdapter.fromJson(reader)
                    if (appExtension == null) {
                        throw Util.unexpectedNull("appExtension", "ext", reader)
                    }
                }
                7 -> {
                    customExtensions = nullableMapOfStringAnyAdapter.fromJson(reader)
                    // Clearing bit 7 (value 128) marks the eighth parameter as supplied, so -1
                    // becomes -129. This happens even when the JSON value was null, so null is
                    // passed rather than the default.
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                -1 -> {
                    // Both the name and the value of an unknown key are consumed, so the reader
                    // stays aligned for the next hasNext check.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only customExtensions is tracked, so -129 means it was present and the plain constructor
        // can be called without reflection.
        if (mask0 == 0xffffff7f.toInt()) {
            if (id == null) {
                throw Util.missingProperty("id", "id", reader)
            }
            if (name == null) {
                throw Util.missingProperty("name", "name", reader)
            }
            if (domain == null) {
                throw Util.missingProperty("domain", "domain", reader)
            }
            if (bundle == null) {
                throw Util.missingProperty("bundle", "bundle", reader)
            }
            if (storeURL == null) {
                throw Util.missingProperty("storeURL", "storeurl", reader)
            }
            if (content == null) {
                throw Util.missingProperty("content", "content", reader)
            }
            if (appExtension == null) {
                throw Util.missingProperty("appExtension", "ext", reader)
            }
            return APSApplication(
                id = id,
                name = name,
                domain = domain,
                bundle = bundle,
                storeURL = storeURL,
                content = content,
                appExtension = appExtension,
                customExtensions = customExtensions
            )
        } else {
            // This branch is reached when customExtensions was absent; the extra Int mask and
            // marker parameters let the class's own default for that property apply. Two threads
            // may both look the constructor up before either stores it, which only repeats the
            // lookup.
            val localConstructor: Constructor<APSApplication> = this.constructorRef ?:
                APSApplication::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, String::class.java,
                    String::class.java, APSContent::class.java,
                    APSApplicationExtension::class.java, Map::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            // These are the same absence checks as in the other branch: a key that never appeared
            // throws missingProperty, while an explicit null was already rejected inside the loop.
            if (id == null) {
                throw Util.missingProperty("id", "id", reader)
            }
            if (name == null) {
                throw Util.missingProperty("name", "name", reader)
            }
            if (domain == null) {
                throw Util.missingProperty("domain", "domain", reader)
            }
            if (bundle == null) {
                throw Util.missingProperty("bundle", "bundle", reader)
            }
            if (storeURL == null) {
                throw Util.missingProperty("storeURL", "storeurl", reader)
            }
            if (content == null) {
                throw Util.missingProperty("content", "content", reader)
            }
            if (appExtension == null) {
                throw Util.missingProperty("appExtension", "ext", reader)
            }
            // mask0 is still -1 here, and the trailing null fills the marker parameter.
            return localConstructor.newInstance(
                id,
                name,
                domain,
                bundle,
                storeURL,
                content,
                appExtension,
                customExtensions,
                mask0,
                null
            )
        }
    }

    /**
     * Null input throws instead of writing JSON null; callers that need null output wrap this
     * adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: APSApplication?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("domain")
        stringAdapter.toJson(writer, value_.domain)
        writer.name("bundle")
        stringAdapter.toJson(writer, value_.bundle)
        writer.name("storeurl")
        stringAdapter.toJson(writer, value_.storeURL)
        writer.name("content")
        aPSContentAdapter.toJson(writer, value_.content)
        writer.name("ext")
        aPSApplicationExtensionAdapter.toJson(writer, value_.appExtension)
        writer.name("customExtensions")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.customExtensions)
        writer.endObject()
    }
}
