package com.ixletor.vstb7.pal

import androidx.annotation.Keep

/**
 * Class containing constants that provide library version details.
 *
 * @hide
 */
@Keep
object PALLibraryInfo {

    /**
     * Prefix of VERSION_SLASHY, giving "FLAdvertisingPAL/7.1.123". VERSION_INT 7001123 splits as
     * 7|001|123, which matches VERSION.
     */
    private const val LIBRARY_NAME = "FLAdvertisingPAL"

    /**
     * The current library version, in the form "major.minor.patch".
     */
    const val VERSION: String = "7.1.123"

    /**
     * The current library version, in the form "FLAdvertisingPAL/major.minor.patch".
     */
    const val VERSION_SLASHY: String = "$LIBRARY_NAME/$VERSION"

    /**
     * The digits in the integer should be interpreted as "aabbbccc", where "aa" is the major
     * version number, "bbb" is the minor version number, and "ccc" is the patchlevel.
     */
    const val VERSION_INT: Int = 7001123

    /**
     * Static integer defined for [VERSION_INT]'s major version number
     */
    const val MAJOR_VERSION: Int = 7

    /**
     * Static integer defined for [VERSION_INT]'s minor version number
     */
    const val MINOR_VERSION: Int = 1

    /**
     * Static integer defined for [VERSION_INT]'s patchlevel
     */
    const val PATCH_VERSION: Int = 123
}
