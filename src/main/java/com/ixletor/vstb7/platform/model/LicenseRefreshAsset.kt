/*
 * Holds the content, DRM and license fields needed to refresh a license, with a Moshi-generated
 * adapter; drm, delivery and drmLicenseRetryCount take defaults when omitted.
 */
package com.ixletor.vstb7.platform.model

import androidx.annotation.Keep

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
/**
 * @suppress
 */
@Keep
data class LicenseRefreshAsset internal constructor(
        val contentId: String,
        val drm: DrmType? = DrmType.WIDEVINE,
        val delivery: Delivery? = Delivery.STREAMING,
        val licenseUrl: String,
        val licenseRefreshToken: String,
        var drmLicenseRetryCount: Int? = 1
)
