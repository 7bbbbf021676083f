/*
 * Pairs two remaining-duration values, one for the license and one for playback.
 */
package com.ixletor.vstb7.player.offline.model

import androidx.annotation.Keep

@Keep
data class LicenseInfo(
        val remainingLicenseDurationInSec: Long,
        val remainingPlaybackDurationInSec: Long
)
