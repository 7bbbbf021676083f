package com.ixletor.vstb7.player

import androidx.annotation.Keep

/**
 * VERSION and VERSION_INT must be edited by hand alongside the parts. VERSION_INT is major*1000000
 * + minor*1000 + patch, e.g. 7001123 for 7.1.123.
 */
@Keep
object PlayerLibraryInfo {
    /**
     * Major version of the player.
     */
    const val MAJOR_VERSION: Int = 7

    /**
     * Minor version of the player.
     */
    const val MINOR_VERSION: Int = 1

    /**
     * Patch version of the player.
     */
    const val PATCH_VERSION: Int = 123

    /**
     * String value of the player version.
     * This is constructed from:
     * [MAJOR_VERSION].[MINOR_VERSION].[PATCH_VERSION]
     */
    const val VERSION: String = "7.1.123"


    /**
     * Integer value of the player version, constructed from [MAJOR_VERSION],
     * [MINOR_VERSION] and [PATCH_VERSION]
     */
    const val VERSION_INT: Int = 7001123

    /**
     * Applications using the player can use this string to identify
     * the VSTB player with [VERSION].
     */
    const val VERSION_SLASHY: String = "Player/$VERSION"
}
