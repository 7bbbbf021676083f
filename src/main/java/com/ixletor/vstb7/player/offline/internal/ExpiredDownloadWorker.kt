/*
 * Runs as a WorkManager coroutine job that deletes one stored download, named by an id in the
 * job's input data. A missing or empty id ends the job as failure. A missing store or an unknown
 * id ends it as success, because there is nothing to purge. The purge call is wrapped so that any
 * exception is logged and reported as failure. All log text comes from the private message
 * builders, passed as lambdas.
 */
package com.ixletor.vstb7.player.offline.internal

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import download.DownloadEntry
import download.DownloadManager
import logging.ExoLogger
import util.formatTimestamp

/**
 * A background worker to handle the automatic purging of expired downloads.
 */
class ExpiredDownloadWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    /**
     * Read once when the worker is created. If getInstance returns null, logger is null as well,
     * and every log call below is skipped.
     */
    private val downloadStore: DownloadManager? = DownloadManager.getInstance()
    private val logger: ExoLogger? = downloadStore?.getLogger()

    companion object {
        // Whoever schedules this worker must put the download id under this key in its input data.
        const val KEY_DOWNLOAD_ID = "download_id_key"
    }

    override suspend fun doWork(): ListenableWorker.Result {
        val downloadId = inputData.getString(KEY_DOWNLOAD_ID)
        if (downloadId.isNullOrEmpty()) {
            logger?.error { buildMissingIdMessage() }
            return ListenableWorker.Result.failure()
        }
        // A local copy lets the compiler smart-cast it to non-null for the purge call below.
        val store = downloadStore
        val downloadEntry = store?.findDownload(downloadId)
        if (store == null || downloadEntry == null) {
            logger?.warn { buildNotFoundMessage(downloadId) }
            return ListenableWorker.Result.success()
        }

        logger?.debug { buildPurgeTriggerMessage(downloadEntry, downloadId) }
        return try {
            store.purge(downloadEntry)
            logger?.debug { buildSuccessMessage(downloadId) }
            ListenableWorker.Result.success()
        } catch (exception: Exception) {
            logger?.exception(exception) { buildErrorMessage(downloadId) }
            ListenableWorker.Result.failure()
        }
    }

    private fun buildMissingIdMessage(): String =
        "DUAL LICENSE EXPIRY (Worker):  Missing downloadId in worker input."

    private fun buildNotFoundMessage(downloadId: String): String =
        "DUAL LICENSE EXPIRY (Worker):  Download with ID $downloadId not found for purging."

    private fun buildPurgeTriggerMessage(downloadEntry: DownloadEntry, downloadId: String): String =
        "DUAL LICENSE EXPIRY (Worker):  Purge triggered for ${downloadEntry.getName()} (ID: $downloadId) when license expired at ${formatTimestamp(downloadEntry.getExpiryTime())}"

    private fun buildSuccessMessage(downloadId: String): String =
        "DUAL LICENSE EXPIRY (Worker):  Successfully purged download $downloadId."

    private fun buildErrorMessage(downloadId: String): String =
        "DUAL LICENSE EXPIRY (Worker):  Error purging download $downloadId."
}
