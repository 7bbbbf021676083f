/*
 * Exposes this library's version as separate numbers, a dotted string, one packed integer and a
 * name/version tag.
 */
package com.ixletor.vstb7.player.ad.zenmetor

import androidx.annotation.Keep

/**
 * Descriptive information about the library.
 */
@Keep
object ZenmetorAdsPlayerLibraryInfo {

  const val MAJOR_VERSION = 7
  const val MINOR_VERSION = 1
  const val PATCH_VERSION = 123
  const val VERSION = "$MAJOR_VERSION.$MINOR_VERSION.$PATCH_VERSION"
  /**
   * 7.1.123 packs to 7001123; ordering holds only while minor and patch stay under 1000.
   */
  const val VERSION_INT: Int = MAJOR_VERSION * 1000000 + MINOR_VERSION * 1000 + PATCH_VERSION
  const val VERSION_SLASHY = "ZenmetorPlayer/$VERSION"
}
