/*
 * Holds the library version as numeric parts, a packed integer, a dotted string and a
 * name-prefixed string.
 */
package com.ixletor.vstb7.cast

import androidx.annotation.Keep

@Keep
object CastLibraryInfo {
    const val MAJOR_VERSION = 7
    const val MINOR_VERSION = 1
    const val PATCH_VERSION = 123
    /**
     * 7.1.123 packs to 7001123; minor and patch must stay below 1000 to keep values ordered.
     */
    const val VERSION_INT = MAJOR_VERSION*1000000 + MINOR_VERSION*1000 + PATCH_VERSION
    const val VERSION : String = "$MAJOR_VERSION.$MINOR_VERSION.$PATCH_VERSION"
    private const val LIBRARY_NAME = "FLCastLibrary"
    const val VERSION_SLASHY = "$LIBRARY_NAME/$VERSION"
}
