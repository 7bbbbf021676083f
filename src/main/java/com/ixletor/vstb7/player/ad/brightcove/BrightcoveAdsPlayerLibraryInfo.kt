package com.ixletor.vstb7.player.ad.brightcove

import androidx.annotation.Keep

/**
 * A class describing the AdsPlayer library.
 */
@Keep
object BrightcoveAdsPlayerLibraryInfo {

    /**
     * The version of this AdsPlayer library.
     */
    const val VERSION = "7.1.123"

    /**
     * This version of VERSION as an integer.
     *
     * This value may be used for simple version comparisons. The value is made up of three
     * zero-padded decimal integer parts concatenated as `AAABBBCCC`. `AAA` is the major
     * version number, `BBB` is the minor version number and `CCC` is the patch number. For example, if
     * [VERSION] is "7.1.123" then the value of `VERSION_INT` is 7001123.
     */
    const val VERSION_INT = 7001123

    /**
     * The version of this AdsPlayer library in slashy form. For example, "BrightcoveAdsPlayer/7.1.123".
     */
    const val VERSION_SLASHY = "BrightcoveAdsPlayer/7.1.123"

    /**
     * The major version.
     */
    const val MAJOR_VERSION: Int = 7

    /**
     * The minor version.
     */
    const val MINOR_VERSION: Int = 1

    /**
     * The patch version.
     */
    const val PATCH_VERSION: Int = 123
}
