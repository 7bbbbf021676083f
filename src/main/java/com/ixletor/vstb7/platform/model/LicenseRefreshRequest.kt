/*
 * Carries device and content fields for a license refresh request; deviceName and deviceId default
 * to PlatformClient.Device values, read at each construction where they are omitted.
 */
package com.ixletor.vstb7.platform.model

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

import platform.PlatformClient

@JsonClass(generateAdapter = true)
/**
 * @suppress
 */
@Keep
data class LicenseRefreshRequest
internal constructor(
        val deviceName: String = PlatformClient.Device.type,
        val deviceId: String = PlatformClient.Device.id,
        val contentId: String,
        val drm: DrmType? = DrmType.WIDEVINE,
        val delivery: Delivery? = Delivery.STREAMING,
        val licenseUrl: String,
        val licenseRefreshToken: String
)
