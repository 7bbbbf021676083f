package com.symenex.splash

import android.content.Context

/** What JavaScript configures for the splash video (see SplashVideoModule.configureSplashVideo). */
object SplashConfigs {

    /** The splash video service's parameters, with the orientation the splash prefers. */
    data class SplashConfig(
        val baseURL: String,
        val region: String,
        val deviceType: String,
        val cohort: String,
        val profileType: String,
        val client: String,
        val pageSize: String,
        val orientation: SplashOrientation,
    )

    object DeviceUtils {
        /** A tablet is a device whose smallest width is at least 600 dp. */
        fun isTablet(context: Context): Boolean =
            context.resources.configuration.smallestScreenWidthDp >= 600
    }
}
