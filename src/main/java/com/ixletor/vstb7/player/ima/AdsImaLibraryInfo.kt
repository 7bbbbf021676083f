/*
 * Version constants for this library, given as a dotted string, a packed integer and a prefixed
 * tag.
 */
package com.ixletor.vstb7.player.ima

import androidx.annotation.Keep

@Keep
object AdsImaLibraryInfo {
    const val MAJOR_VERSION = 7
    const val MINOR_VERSION = 1
    const val PATCH_VERSION = 123

    const val VERSION = "$MAJOR_VERSION.$MINOR_VERSION.$PATCH_VERSION"
    /**
     * 7*1,000,000 + 1*1,000 + 123 = 7001123; a minor or patch above 999 would overlap the next
     * field.
     */
    const val VERSION_INT = MAJOR_VERSION * 1_000_000 + MINOR_VERSION * 1_000 + PATCH_VERSION
    const val VERSION_SLASHY = "QpIma/${MAJOR_VERSION}.${MINOR_VERSION}.${PATCH_VERSION}"
}
