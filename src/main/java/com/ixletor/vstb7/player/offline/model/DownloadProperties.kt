package com.ixletor.vstb7.player.offline.model

import androidx.annotation.Keep
import requirement.DownloadRequirement
import requirement.RequirementDefaults

/**
 * Global download settings. Applies to all stream type
 *
 * @property maxDownloadTasks Maximum number of download tasks, default value is 50
 * @property maxParallelDownloads Maximum number of concurrent download via exoplayer, default value is 3
 * @property minRetryCount Number of retries allowed for each download, default value is 5
 * @property requirements Requirements to allow download, default is [RequirementDefaults.defaultRequirements]
 * @property downloadsAutoPurgeOnExpiry Whether downloads should be auto purged when expired, defaults to false.
 */

@Keep
data class DownloadProperties (
    var maxDownloadTasks: Int = 50,
    var maxParallelDownloads: Int = 3,
    var minRetryCount: Int = 5,
    var requirements: List<DownloadRequirement> = RequirementDefaults.defaultRequirements(),
    var downloadsAutoPurgeOnExpiry: Boolean = false
)
