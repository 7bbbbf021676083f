package com.ixletor.vstb7.player

import androidx.annotation.Keep

/**
 * VERSION and VERSION_INT are literals, not derived, so update them with the three parts.
 * VERSION_INT packs major*1000000 + minor*1000 + patch: 7*1000000 + 1*1000 + 123 = 7001123.
 */
@Keep
object PlayerInterfaceLibraryInfo {
    /**
     * Major version of the player interface
     */
    const val MAJOR_VERSION: Int = 7

    /**
     * Minor version of the player interface
     */
    const val MINOR_VERSION: Int = 1

    /**
     * Patch version of the player interface
     */
    const val PATCH_VERSION: Int = 123

    /**
     * String value of the player interface version constructed from [MAJOR_VERSION],
     * [MINOR_VERSION] and [PATCH_VERSION] separated by .
     */
    const val VERSION: String = "7.1.123"

    /**
     * Integer value of the player interface version, constructed from [MAJOR_VERSION],
     * [MINOR_VERSION] and [PATCH_VERSION]
     */
    const val VERSION_INT: Int = 7001123

    /**
     * Applications using the player interface can use this string to identify
     * the VSTB Player interface.
     */
    const val VERSION_SLASHY: String = "PlayerInterface/$VERSION"
}
