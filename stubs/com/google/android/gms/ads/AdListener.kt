package com.google.android.gms.ads

/**
 * Stand-in for Google Mobile Ads' load callbacks (play-services-ads can't be had here). Both do
 * nothing unless overridden.
 */
abstract class AdListener {
    open fun onAdLoaded() {}

    open fun onAdFailedToLoad(error: LoadAdError) {}
}
