/*
 * Holds the stream concurrency library's version as constants; VERSION_SLASHY reads
 * "Streamconcurrency/7.1.123" and VERSION_INT packs it to 7001123.
 */
package com.ixletor.vstb7.streamconcurrency

import androidx.annotation.Keep

@Keep
object StreamConcurrencyLibraryInfo {
    const val MAJOR_VERSION = 7
    const val MINOR_VERSION = 1
    const val PATCH_VERSION = 123

    const val VERSION = "$MAJOR_VERSION.$MINOR_VERSION.$PATCH_VERSION"
    const val VERSION_SLASHY = "Streamconcurrency/$VERSION"
    const val VERSION_INT = MAJOR_VERSION * 1000000 + MINOR_VERSION * 1000 + PATCH_VERSION
}
