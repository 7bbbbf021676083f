package com.ixletor.vstb7.platform.model

import android.os.Build
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * APSDeviceInfo provides the metadata of the device playing the video.
 * @param userAgent user agent of the client device, serialized as "ua".
 * @param privacyRule Do-Not-Track signal, serialized as "dnt".
 * @param advertisingID The user's advertising identifier, serialized as "ifa".
 * @param width width in pixels of the player.
 * @param height height in pixels of the player.
 * @param model The hardware model of the client device.
 * @param language The user's language of the device.
 * @param make The make of the client device
 * @param customExtensions a map for any non-default attributes specific to the application.
 */
@JsonClass(generateAdapter = true)
data class APSDeviceInfo(
    @Json(name = "ua") val userAgent: String,
    @Json(name = "dnt") val privacyRule: Int,
    @Json(name = "ifa") val advertisingID: String,
    @Json(name = "w") val width: Int,
    @Json(name = "h") val height: Int,
    val model: String = Build.MODEL,
    val language: String,
    val make: String = "Amazon", // device make defaults to "Amazon"
    override val customExtensions: Map<String, Any>? = null
) : APSExtensible
