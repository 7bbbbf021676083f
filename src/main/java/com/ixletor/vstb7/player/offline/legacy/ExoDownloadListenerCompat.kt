/*
 * An abstract DownloadManager.Listener that only writes debug lines through the given logger for
 * each of its six callbacks; subclasses may override any of them. Five callbacks log a fixed
 * "enter" text.
 */
package com.ixletor.vstb7.player.offline.legacy

import androidx.annotation.Keep
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import logging.ExoLogger
import androidx.media3.exoplayer.scheduler.Requirements

/**
 * Download listener that logs each [DownloadManager] callback.
 */
@Keep
abstract class ExoDownloadListenerCompat(private val exoLogger: ExoLogger) : DownloadManager.Listener {

    /**
     * The download and finalException are not logged here, only entry into the callback.
     */
    override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
        exoLogger.debug { "enter" }
    }

    override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
        exoLogger.debug { "enter" }
    }

    override fun onDownloadsPausedChanged(downloadManager: DownloadManager, downloadsPaused: Boolean) {
        exoLogger.debug { "enter" }
    }

    override fun onIdle(downloadManager: DownloadManager) {
        exoLogger.debug { "enter" }
    }

    override fun onInitialized(downloadManager: DownloadManager) {
        exoLogger.debug { "enter" }
    }

    override fun onRequirementsStateChanged(
        downloadManager: DownloadManager,
        requirements: Requirements,
        notMetRequirements: Int
    ) {
        // notMetRequirements is logged as a raw integer, not split into individual requirements.
        exoLogger.debug { "Requirements state has changed: $requirements" }
        exoLogger.debug { "Requirements that are not met: $notMetRequirements" }
    }

}
