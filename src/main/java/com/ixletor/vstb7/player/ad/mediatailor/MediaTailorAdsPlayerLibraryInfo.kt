/*
 * Exposes this library's version as separate numbers, a dotted string, one packed integer and a
 * name/version tag.
 */
package com.ixletor.vstb7.player.ad.mediatailor

import androidx.annotation.Keep

/**
 * Descriptive information about the library.
 */
@Keep
object MediaTailorAdsPlayerLibraryInfo {

  const val MAJOR_VERSION = 7
  const val MINOR_VERSION = 1
  const val PATCH_VERSION = 123
  const val VERSION = "$MAJOR_VERSION.$MINOR_VERSION.$PATCH_VERSION"
  /**
   * 7.1.123 packs to 7*1000000 + 1*1000 + 123 = 7001123, which keeps ordering only while minor and
   * patch stay below 1000.
   */
  const val VERSION_INT: Int = MAJOR_VERSION * 1000000 + MINOR_VERSION * 1000 + PATCH_VERSION
  const val VERSION_SLASHY = "MediaTailorAdsPlayer/$VERSION"
}
