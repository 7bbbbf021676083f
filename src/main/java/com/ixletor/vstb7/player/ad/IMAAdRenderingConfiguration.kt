package com.ixletor.vstb7.player.ad

import androidx.annotation.Keep

/**
 * Ad rendering configuration.
 */
@Keep
data class IMAAdRenderingConfiguration(
    /**
     * The amount of time to continue playing the media before triggering
     * ad playback when ad rules rendering is enabled
     */
    val playAdsAfterTimeSeconds: Double? = null,

    /**
     * Sets whether or not IMA should automatically engage the skip
     * button when it becomes available.
     */
    val focusSkipButtonWhenAvailable: Boolean? = null,

    /**
     * Timeout in milliseconds before loading video content.
     */
    val loadVideoTimeoutMs: Int? = null,
)
