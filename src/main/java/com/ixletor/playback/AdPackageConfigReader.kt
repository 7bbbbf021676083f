package com.ixletor.playback

import com.facebook.react.bridge.ReadableMap

/**
 * The ad settings of a player package from JavaScript's player config: when ads may start, skip button focus,
 * the ad video's load timeout, and the error codes its ad player reports for a failed ad request, a failed ad
 * load, an empty response, a playback failure and a timeout.
 */
data class AdPackageConfig(
    val playAdsAfterTimeSeconds: Double?,
    val focusSkipButtonWhenAvailable: Boolean?,
    val loadVideoTimeoutMs: Int?,
    val errorCodes: List<Int>,
)

object AdPackageConfigReader {
    fun read(config: ReadableMap, requestError: Int, loadError: Int, emptyResponse: Int, playbackError: Int, timeout: Int) =
        AdPackageConfig(
            if (config.hasKey("playAdsAfterTimeSeconds")) config.getDouble("playAdsAfterTimeSeconds") else null,
            if (config.hasKey("focusSkipButtonWhenAvailable")) config.getBoolean("focusSkipButtonWhenAvailable") else null,
            if (config.hasKey("loadVideoTimeoutMs")) config.getInt("loadVideoTimeoutMs") else null,
            listOf(requestError, loadError, emptyResponse, playbackError, timeout),
        )
}
