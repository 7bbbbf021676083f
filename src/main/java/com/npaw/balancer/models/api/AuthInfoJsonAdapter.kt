/*
 * Reads and writes AuthInfo as JSON with Moshi. Reading makes one pass over the object: each key
 * is matched to an index in a fixed name list, its value is parsed by a shared typed adapter, and
 * the result is kept in a nullable local. AuthInfo is built only after the object closes, and it
 * fails if either required boolean never arrived. Writing passes all seven properties, nulls
 * included, to their adapters in a fixed order.
 */
package com.npaw.balancer.models.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("PackageDirectoryMismatch", "UNCHECKED_CAST", "ClassName", "REDUNDANT_PROJECTION",
    "RedundantVisibilityModifier", "LocalVariableName", "RedundantExplicitType", "PrivatePropertyName", "UnnecessaryInStringTemplateBraces",
    "LocalVariableType", "RemoveExplicitTypeArguments", "unused", "PrivatePropertyName", "SpellCheckingInspection")
public class AuthInfoJsonAdapter(moshi: Moshi) : JsonAdapter<AuthInfo>() {
    /**
     * fromJson's `when` branches depend on the order of these names, so reordering them without
     * changing the branches would put values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("enabled", "authenticate_probes",
        "signed_url_info", "error_info", "generator", "url", "auth_action_info")

    /**
     * Both enabled and authenticate_probes use this one adapter.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "enabled")

    private val nullableSignedUrlInfoAdapter: JsonAdapter<SignedUrlInfo?> =
        moshi.adapter(SignedUrlInfo::class.java, emptySet(), "signedUrlInfo")

    private val nullableSignedUrlErrorInfoAdapter: JsonAdapter<SignedUrlErrorInfo?> =
        moshi.adapter(SignedUrlErrorInfo::class.java, emptySet(), "errorInfo")

    /**
     * generator, url and auth_action_info all share this adapter.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "generator")

    public override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("AuthInfo").append(')')
    }

    public override fun fromJson(reader: JsonReader): AuthInfo {
        // Each local starts as null, so after the loop a null boolean means its key never
        // appeared.
        var enabled: Boolean? = null
        var authenticateProbes: Boolean? = null
        var signedUrlInfo: SignedUrlInfo? = null
        var errorInfo: SignedUrlErrorInfo? = null
        var generator: String? = null
        var url: String? = null
        var authActionInfo: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's position in options, or -1 for any key that is not
            // listed.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well as the name lets unknown keys with nested objects
                    // or arrays pass without error.
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null fails here, while a missing key fails only after the
                    // loop: {"enabled": null} throws unexpectedNull, and {} throws
                    // missingProperty.
                    enabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enabled",
                        "enabled", reader)
                }
                1 -> {
                    authenticateProbes = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("authenticateProbes", "authenticate_probes",
                                reader)
                }
                2 -> {
                    // For nullable fields, an explicit null and a missing key both leave null, and
                    // a repeated key keeps its last value.
                    signedUrlInfo = nullableSignedUrlInfoAdapter.fromJson(reader)
                }
                3 -> {
                    errorInfo = nullableSignedUrlErrorInfoAdapter.fromJson(reader)
                }
                4 -> {
                    generator = nullableStringAdapter.fromJson(reader)
                }
                5 -> {
                    url = nullableStringAdapter.fromJson(reader)
                }
                6 -> {
                    authActionInfo = nullableStringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        // enabled is checked first, so when both booleans are missing the error names enabled.
        return AuthInfo(
            enabled = enabled ?: throw Util.missingProperty("enabled", "enabled", reader),
            authenticateProbes = authenticateProbes ?: throw
                                        Util.missingProperty("authenticateProbes",
                                            "authenticate_probes", reader),
            signedUrlInfo = signedUrlInfo,
            errorInfo = errorInfo,
            generator = generator,
            url = url,
            authActionInfo = authActionInfo
        )
    }

    public override fun toJson(writer: JsonWriter, value_: AuthInfo?) {
        // This adapter does not accept a null AuthInfo; nullable values need the nullSafe wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enabled")
        booleanAdapter.toJson(writer, value_.enabled)
        writer.name("authenticate_probes")
        booleanAdapter.toJson(writer, value_.authenticateProbes)
        writer.name("signed_url_info")
        // A null signedUrlInfo is still handed to its adapter under its name, not dropped by this
        // code.
        nullableSignedUrlInfoAdapter.toJson(writer, value_.signedUrlInfo)
        writer.name("error_info")
        nullableSignedUrlErrorInfoAdapter.toJson(writer, value_.errorInfo)
        writer.name("generator")
        nullableStringAdapter.toJson(writer, value_.generator)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.name("auth_action_info")
        nullableStringAdapter.toJson(writer, value_.authActionInfo)
        writer.endObject()
    }
}
