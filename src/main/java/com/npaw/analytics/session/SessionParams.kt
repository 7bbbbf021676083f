/*
 * Builds session-level request params from the analytics options and the Android context. Each
 * getter carries a @Param key and priority and is recomputed on every read, so nothing is cached.
 * Device info is assembled by a builder and turned into a JSON string, the language comes from the
 * default locale, and navContext is the application name.
 */
package com.npaw.analytics.session

import android.content.Context
import com.npaw.core.data.DeviceInfo
import com.npaw.core.options.AnalyticsOptions
import com.npaw.core.util.Utils
import com.npaw.shared.core.params.Param
import java.util.Locale

internal class SessionParams(
    private val analyticsOptions: AnalyticsOptions,
    private val context: Context
) {

    @get:Param(
        key = "deviceInfo",
        priority = 9
    )
    val deviceInfoString: String get() {
        return DeviceInfo.Builder()
            .setDeviceBrand(analyticsOptions.deviceBrand)
            .setDeviceModel(analyticsOptions.deviceModel)
            .setDeviceType(analyticsOptions.deviceType, context)
            .setDeviceCode(analyticsOptions.deviceCode)
            .setDeviceOsName(analyticsOptions.deviceOsName)
            .setDeviceOsVersion(analyticsOptions.deviceOsVersion)
            .build()
            .mapToJSONString()
    }

    @get:Param(
        key = "language",
        priority = 9
    )
    val language: String? get() {
        // Locale.toString joins parts with underscores, so a locale of en_US is sent as en-US.
        return Locale.getDefault()
            .toString()
            .replace('_', '-')
    }

    @get:Param(
        key = "navContext",
        priority = 10
    )
    val navContext: String? get() {
        return Utils.getApplicationName(context)
    }

}
