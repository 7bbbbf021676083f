package com.google.android.gms.ads

/**
 * Stand-in for Google Mobile Ads' global entry point (play-services-ads can't be had here). It only
 * keeps the request configuration set last.
 */
object MobileAds {
    @Volatile
    private var requestConfiguration = RequestConfiguration.Builder().build()

    @JvmStatic
    fun setRequestConfiguration(configuration: RequestConfiguration) {
        requestConfiguration = configuration
    }
}
