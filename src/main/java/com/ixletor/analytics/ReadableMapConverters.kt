/*
 * Extension functions that turn React Native maps into analytics configs and models. Missing or
 * null keys become null or empty collections. Fields read through required() are the exception:
 * they throw IllegalArgumentException naming the key. Several converters accept a null map and
 * return a default value for it.
 */
package com.ixletor.analytics

import android.content.Context
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import conviva.ConvivaConfig
import errors.Error
import errors.createError
import model.AbTesting
import model.ApplicationInfo
import model.ContentMetadata
import model.CustomEvent
import model.DeviceInfo
import model.DownloadInfo
import model.UserInfo
import newrelic.NewRelicConfig
import npaw.NpawConfig
import platform.PlatformClient
import pritenix.PritenixConfig

// JavaScript's analytics maps as the analytics SDK's values.

private fun ReadableMap.string(key: String): String? = if (hasKey(key) && !isNull(key)) getString(key) else null

private fun ReadableMap.required(key: String): String = requireNotNull(string(key)) { "$key is required" }

fun ReadableMap?.toMap(): Map<String, Any?> = this?.toHashMap().orEmpty()

fun ReadableMap?.toStringMap(): Map<String, String> {
    val map = this ?: return emptyMap()
    val out = LinkedHashMap<String, String>()
    val keys = map.keySetIterator()
    while (keys.hasNextKey()) {
        val key = keys.nextKey()
        when (map.getType(key)) {
            ReadableType.String -> out[key] = map.getString(key).orEmpty()
            // Whole numbers print without a fraction, so 3.0 becomes "3" while 2.5 stays "2.5";
            // nested maps, arrays and nulls are left out.
            ReadableType.Number -> out[key] = map.getDouble(key).let { if (it % 1.0 == 0.0) it.toLong().toString() else it.toString() }
            ReadableType.Boolean -> out[key] = map.getBoolean(key).toString()
            else -> {}
        }
    }
    return out
}

/**
 * Needs a non-null map holding appId; the endpoint is optional.
 */
fun ReadableMap?.toPritenixConfig(context: Context) = PritenixConfig(requireNotNull(this).required("appId"), string("endpoint"))

fun ReadableMap?.toConvivaConfig(context: Context) = ConvivaConfig(requireNotNull(this).required("customerKey"), string("gatewayURL"))

/**
 * With no account code there is no config at all, not an error.
 */
fun ReadableMap?.toNpawConfig(context: Context): NpawConfig? = this?.string("accountCode")?.let { NpawConfig(it) }

fun ReadableMap?.toNewRelicConfig(context: Context): NewRelicConfig? = this?.string("applicationToken")?.let { NewRelicConfig(it) }

fun ReadableMap?.toApplicationInfo() = ApplicationInfo(this?.string("name"), this?.string("version"), this?.string("build"))

/**
 * id falls back to userId; every other scalar key is kept as an extra attribute.
 */
fun ReadableMap.toUserInfo() = UserInfo(string("id") ?: string("userId"), string("profileId"), string("subscription"),
    toStringMap() - setOf("id", "userId", "profileId", "subscription"))

fun ReadableMap.toDeviceInfo() = DeviceInfo(string("id"), string("model"), string("platform"))

fun ReadableMap?.toAbTesting() = AbTesting(toStringMap())

fun ReadableMap?.toPlatformClient(): PlatformClient {
    // Without an id the shared Device client is returned, and any type is ignored.
    val id = this?.string("id") ?: return PlatformClient.Device
    val type = string("type") ?: PlatformClient.Device.type
    return object : PlatformClient {
        override fun getId() = id
        override fun getType() = type
    }
}

fun ReadableMap.toCustomEvent() = CustomEvent(required("name"), (getMap("attributes")?.toHashMap()).orEmpty())

/**
 * The code is -1 when missing, and the description falls back to message.
 */
fun ReadableMap.toError(): Error = createError(if (hasKey("code")) getInt("code") else -1, string("description") ?: string("message") ?: "", string("context"))

fun ReadableMap.toContentMetadata() = ContentMetadata(toStringMap())

fun ReadableMap.toDownloadRequest() = DownloadInfo(required("id"), string("mediaURL"), (getMap("metadata")?.toHashMap()).orEmpty())
