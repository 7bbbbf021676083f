/*
 * Publishes the Heartbeat library version as constants; VERSION_INT packs 7.1.123 as 7*1000000 +
 * 1*1000 + 123 = 7001123.
 */
package com.ixletor.vstb7.heartbeat

import androidx.annotation.Keep

@Keep
object HeartbeatLibraryInfo {

    const val MAJOR_VERSION = 7
    const val MINOR_VERSION = 1
    const val PATCH_VERSION = 123
    const val VERSION = "$MAJOR_VERSION.$MINOR_VERSION.$PATCH_VERSION"
    const val VERSION_INT = MAJOR_VERSION*1000000 + MINOR_VERSION*1000 + PATCH_VERSION

    const val VERSION_SLASHY = "Heartbeat/$VERSION"

}
