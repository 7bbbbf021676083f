package com.google.android.gms.ads

/**
 * Stand-in for Google Mobile Ads' load failure (play-services-ads can't be had here): an error code
 * and its message.
 */
class LoadAdError(val code: Int, val message: String)
