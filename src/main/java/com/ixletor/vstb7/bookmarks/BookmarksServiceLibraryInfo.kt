/*
 * Exposes the bookmarks library version as constants in string, integer and prefixed forms.
 */
package com.ixletor.vstb7.bookmarks

import androidx.annotation.Keep

@Keep
object BookmarksServiceLibraryInfo {

    const val VERSION = "7.1.123"

    /**
     * 7*1,000,000 + 1*1,000 + 123.
     */
    const val VERSION_INT = 7001123

    const val VERSION_SLASHY = "BookmarksService/7.1.123"

    const val MAJOR_VERSION = 7

    const val MINOR_VERSION = 1

    const val PATCH_VERSION = 123
}
