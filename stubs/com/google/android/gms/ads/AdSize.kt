package com.google.android.gms.ads

/**
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which can't be had
 * here: a banner size in dp.
 */
class AdSize(val width: Int, val height: Int) {

    companion object {
        /** The standard 320x50 phone banner. */
        @JvmField
        val BANNER = AdSize(320, 50)
    }
}
