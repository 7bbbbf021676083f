/*
 * Converts LicenseRefreshAsset to and from JSON with Moshi. fromJson matches each key against a
 * fixed name table, decodes values through per-type delegate adapters, and records in a bitmask
 * which defaulted properties were present. When all of them appeared it calls the constructor
 * directly; otherwise it calls Kotlin's defaults constructor through reflection, caching that
 * lookup. toJson writes all six properties in a fixed order.
 */
package com.ixletor.vstb7.platform.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

/**
 * @suppress
 */
class LicenseRefreshAssetJsonAdapter(
        moshi: Moshi
) : JsonAdapter<LicenseRefreshAsset>() {
    /**
     * The index of each name here is the branch number taken in fromJson, so reordering this table
     * means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("contentId",
            "drm", "delivery", "licenseUrl", "licenseRefreshToken",
            "drmLicenseRetryCount")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "contentId")

    private val nullableDrmTypeAdapter: JsonAdapter<DrmType?> = moshi.adapter(DrmType::class.java,
            emptySet(), "drm")

    private val nullableDeliveryAdapter: JsonAdapter<Delivery?> =
            moshi.adapter(Delivery::class.java, emptySet(), "delivery")

    /**
     * Uses the boxed Integer type so that a JSON null decodes to null instead of failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "drmLicenseRetryCount")

    /**
     * Defaults constructor, resolved on first need and then reused; volatile so a value stored by
     * one thread is visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<LicenseRefreshAsset>? = null

    override fun toString(): String {
        return buildString(41) {
            append("GeneratedJsonAdapter(").append("LicenseRefreshAsset")
                    .append(')')
        }
    }

    override fun fromJson(reader: JsonReader): LicenseRefreshAsset {
        var contentId: String? = null
        var drm: DrmType? = null
        var delivery: Delivery? = null
        var licenseUrl: String? = null
        var licenseRefreshToken: String? = null
        var drmLicenseRetryCount: Int? = null
        // Bit i stands for constructor parameter i and starts set, meaning "use the default"; a
        // branch clears its bit when the key appears. Only bits 1, 2 and 5 (drm, delivery,
        // drmLicenseRetryCount) are ever cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields do not
                    // fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    contentId = stringAdapter.fromJson(reader)
                    // An explicit JSON null for a required string fails here at once; an absent
                    // key fails only after the whole object is read.
                    if (contentId == null) {
                        throw Util.unexpectedNull("contentId", "contentId",
                                reader)
                    }
                }
                1 -> {
                    drm = nullableDrmTypeAdapter.fromJson(reader)
                    // Clears bit 1 even when the value is JSON null, so an explicit null leaves
                    // drm null instead of falling back to WIDEVINE.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    delivery = nullableDeliveryAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    licenseUrl = stringAdapter.fromJson(reader)
                    if (licenseUrl == null) {
                        throw Util.unexpectedNull("licenseUrl", "licenseUrl",
                                reader)
                    }
                }
                4 -> {
                    licenseRefreshToken = stringAdapter.fromJson(reader)
                    if (licenseRefreshToken == null) {
                        throw Util.unexpectedNull("licenseRefreshToken",
                                "licenseRefreshToken", reader)
                    }
                }
                5 -> {
                    drmLicenseRetryCount = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // All three optional keys present: -1 with bits 1, 2 and 5 cleared equals 0xffffffd9, so
        // no default is needed and the primary constructor is called. Missing required keys throw
        // missingProperty here.
        if (mask0 == 0xffffffd9.toInt()) {
            return LicenseRefreshAsset(
                    contentId = contentId ?: throw Util.missingProperty("contentId",
                            "contentId", reader),
                    drm = drm,
                    delivery = delivery,
                    licenseUrl = licenseUrl ?: throw Util.missingProperty("licenseUrl",
                            "licenseUrl", reader),
                    licenseRefreshToken = licenseRefreshToken ?: throw Util.missingProperty("licenseRefreshToken",
                            "licenseRefreshToken", reader),
                    drmLicenseRetryCount = drmLicenseRetryCount
            )
        } else {
            // Some optional key was absent, e.g. no drm key leaves bit 1 set, giving 0xffffffdb,
            // and the defaults constructor supplies DrmType.WIDEVINE. Its signature is the six
            // properties, the Int mask and the marker.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<LicenseRefreshAsset> = this.constructorRef ?:
            LicenseRefreshAsset::class.java.getDeclaredConstructor(String::class.java,
                    DrmType::class.java, Delivery::class.java, String::class.java,
                    String::class.java, Int::class.javaObjectType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // For each parameter whose bit is still set, the passed value is ignored and the
            // declared default is used; the marker argument is null.
            return localConstructor.newInstance(
                    contentId ?: throw Util.missingProperty("contentId", "contentId",
                            reader),
                    drm,
                    delivery,
                    licenseUrl ?: throw Util.missingProperty("licenseUrl", "licenseUrl",
                            reader),
                    licenseRefreshToken ?: throw Util.missingProperty("licenseRefreshToken",
                            "licenseRefreshToken", reader),
                    drmLicenseRetryCount,
                    mask0,
                    null
            )
        }
    }

    /**
     * A null value throws; callers needing nullable output must wrap the adapter with nullSafe().
     * Nullable properties are handed to their adapters even when null.
     */
    override fun toJson(writer: JsonWriter, value_: LicenseRefreshAsset?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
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
        writer.name("drmLicenseRetryCount")
        nullableIntAdapter.toJson(writer, value_.drmLicenseRetryCount)
        writer.endObject()
    }
}
