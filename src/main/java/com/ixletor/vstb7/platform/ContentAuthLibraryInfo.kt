package com.ixletor.vstb7.platform

import androidx.annotation.Keep

/**
 * Class containing constants that provide library version details.
 */
@Keep
object ContentAuthLibraryInfo {
    /**
     * The current library version, in the form "major.minor.patch".
     */
    const val VERSION: String = "7.1.123"

    /**
     * The current library version, in the form "ContentAuth/major.minor.patch".
     */
    const val VERSION_SLASHY: String = "ContentAuth/7.1.123"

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
