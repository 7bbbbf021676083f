/*
 * Downloads a splash video in the background with WorkManager, checks that it is a playable video,
 * and only then puts it in place of the stored one. enqueue and buildRequest pack the URL, the
 * JSON metadata and the VideoKey into the work input. doWork reads them back, calls downloadVideo,
 * and turns its result into success, retry or failure. downloadVideo streams to a .tmp file, runs
 * isVideoValid, renames the file over the old one, then saves the metadata. A single corruption
 * counter in SharedPreferences, shared by every VideoKey, is raised on each failed download,
 * zeroed after a success, and read by doWork to decide whether to retry.
 */
package com.symenex.splash

import android.content.Context
import android.content.SharedPreferences
import android.media.MediaMetadataRetriever
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker.Result
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

@Instrumented
class SplashVideoDownloadWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    /**
     * One preferences file holds the video metadata, the ids and the corruption counter for all
     * keys, so workers for different VideoKeys read and write the same store.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(
        "SplashVideoPrefs", Context.MODE_PRIVATE
    )
    private val gson = Gson()
    /**
     * Each worker instance builds its own client. The 30 s read timeout applies to each socket
     * read, not to the whole transfer, so a long but steady download is not cut off.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Sent as the X-Device-Type header. It is taken from the running device on each access, not
     * from the device type in the work input, so a phone downloading a tablet key still reports
     * androidmobile.
     */
    private val deviceType: String
        get() = if (SplashConfigs.DeviceUtils.isTablet(applicationContext)) "androidtablet" else "androidmobile"

    private val storeType: String
        get() = "android"

    /**
     * Any failed check or thrown exception yields false, so callers only ever see a yes or no. The
     * checks run cheapest first: the file exists, it has at least 1000 bytes, then
     * MediaMetadataRetriever confirms the duration and a video track.
     */
    private fun isVideoValid(file: File): Boolean {
        return try {
            if (!file.exists()) {
                LogInstrumentation.d("SplashVideoDownloadWorker", "💦 Video file doesn't exist")
                return false
            }

            val fileSize = file.length()
            if (fileSize < 1000) {
                LogInstrumentation.d("SplashVideoDownloadWorker", "💦 Video file too small: $fileSize bytes")
                return false
            }

            // The finally block releases the retriever on every path, including the early return
            // false statements inside the try.
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(file.absolutePath)

                val durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                if (durationStr == null) {
                    LogInstrumentation.d("SplashVideoDownloadWorker", "💦 Could not extract video duration")
                    return false
                }

                // The duration comes in milliseconds and is divided with integer division, so 999
                // ms gives 0 and is rejected, 300999 ms gives 300 and passes, and 301000 ms gives
                // 301 and fails. A non-numeric value becomes 0 and is rejected.
                val duration = (durationStr.toLongOrNull() ?: 0L) / 1000
                if (duration <= 0 || duration > 300) {
                    LogInstrumentation.d("SplashVideoDownloadWorker", "💦 Video duration invalid: $duration seconds")
                    return false
                }

                // Only the exact string yes passes, so a null result, as from an audio-only file,
                // fails.
                val hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO)
                if (hasVideo != "yes") {
                    LogInstrumentation.d("SplashVideoDownloadWorker", "💦 Video has no video tracks")
                    return false
                }

                LogInstrumentation.d("SplashVideoDownloadWorker", "💦 Video validation passed: $fileSize bytes, $duration seconds")
                true
            } finally {
                retriever.release()
            }
        } catch (e: Exception) {
            LogInstrumentation.e("SplashVideoDownloadWorker", "💦 Error validating video file: ${e.message}")
            false
        }
    }

    /**
     * Locking on the class object makes each markCorrupt call in this process read and add one to
     * the count without losing another call's increment. resetCorruption writes without this lock.
     */
    private fun markCorrupt() = synchronized(SplashVideoDownloadWorker::class.java) {
        val count = prefs.getInt("VideoCorruptionCount", 0)
        // This counter only grows here and is cleared only by resetCorruption. doWork stops
        // retrying once it reaches 3.
        prefs.edit().putInt("VideoCorruptionCount", count + 1).apply()
        LogInstrumentation.d("SplashVideoDownloadWorker", "💦 Marked video as corrupt (attempt ${count + 1}/3)")
    }

    private fun resetCorruption() {
        prefs.edit().putInt("VideoCorruptionCount", 0).apply()
        LogInstrumentation.d("SplashVideoDownloadWorker", "💦 Reset corruption count")
    }

    /**
     * Writes the JSON under the key-specific data key and the id under the key-specific id key. It
     * also writes the id under the shared SplashVideoID, which therefore holds the id of whichever
     * key succeeded last. apply() writes to disk asynchronously, and an exception is only logged,
     * so downloadVideo still reports success.
     */
    private fun storeVideoData(data: SplashVideoData, key: VideoKey) {
        try {
            val jsonData = gson.toJson(data)
            prefs.edit()
                .putString(SplashConfigStore.dataKey(key), jsonData)
                .putString(SplashConfigStore.idKey(key), data.id)
                .putString("SplashVideoID", data.id)
                .apply()
            LogInstrumentation.d("SplashVideoDownloadWorker", "💦 ${key.label()} video data stored successfully")
        } catch (e: Exception) {
            LogInstrumentation.e("SplashVideoDownloadWorker", "💦 Error storing ${key.label()} video data: ${e.message}")
        }
    }

    /**
     * Returns true only when a validated file has been renamed into place. Every other outcome
     * returns false, and all of them except a cancellation call markCorrupt first.
     */
    private suspend fun downloadVideo(url: String, data: SplashVideoData, key: VideoKey): Boolean {
        // Runs the blocking network and file work on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            try {
                val fileName = SplashConfigStore.fileName(key)
                val videoFile = File(applicationContext.filesDir, fileName)
                // Stage the download to a sibling `.tmp` file so the corruption
                // check runs before the file is promoted in place of any
                // existing video. A failed download then leaves the previously
                // good file untouched and skips storeVideoData / resetCorruption.
                val tempVideoFile = File(applicationContext.filesDir, "$fileName.tmp")

                // Create directory if it doesn't exist
                videoFile.parentFile?.mkdirs()

                // Clean up any stale temp file from a previous attempt.
                if (tempVideoFile.exists()) {
                    tempVideoFile.delete()
                }

                val request = OkHttp3Instrumentation.build(
                    Request.Builder()
                        .url(url)
                        .addHeader("X-Device-Type", deviceType)
                        .addHeader("X-App-Store-Type", storeType)
                )

                // Only feeds the byte count in the success log.
                var totalBytes = 0L
                // use closes the response on every exit, including the return@withContext
                // statements inside the block.
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        LogInstrumentation.e("SplashVideoDownloadWorker", "💦 HTTP ${response.code} downloading ${key.label()} video")
                        markCorrupt()
                        return@withContext false
                    }

                    val body = response.body
                    if (body == null) {
                        markCorrupt()
                        return@withContext false
                    }

                    // Stream the response body to the temp file. `use`
                    // closes both streams if a write fails.
                    body.byteStream().use { input ->
                        FileOutputStream(tempVideoFile).use { output ->
                            val buffer = ByteArray(8192)
                            var bytes: Int
                            // Reads up to 8192 bytes at a time until read returns -1 at the end of
                            // the stream.
                            while (input.read(buffer).also { bytes = it } != -1) {
                                // This is checked once per chunk, so a stop ends the download
                                // within one read, for example when enqueue replaces this work
                                // under ExistingWorkPolicy.REPLACE. The partial temp file is then
                                // removed and the counter is not raised.
                                if (isStopped) {
                                    LogInstrumentation.d("SplashVideoDownloadWorker", "💦 ${key.label()} video download cancelled")
                                    tempVideoFile.delete()
                                    return@withContext false
                                }
                                output.write(buffer, 0, bytes)
                                totalBytes += bytes
                            }
                        }
                    }
                }

                // Corruption check on the temp file BEFORE promoting it.
                // If the file is bad we delete it here, leaving the
                // previously good video (if any) untouched.
                val ok = tempVideoFile.exists() &&
                    tempVideoFile.length() > 0 &&
                    isVideoValid(tempVideoFile)

                if (ok) {
                    // Promote the temp file in place of any existing video,
                    // removing the old one first.
                    if (videoFile.exists() && !videoFile.delete()) {
                        LogInstrumentation.w("SplashVideoDownloadWorker", "💦 Could not remove old ${key.label()} video before replace")
                    }
                    // If the rename fails, for example because the old file could not be removed,
                    // the new download is discarded and counted as corrupt, and whatever is at
                    // videoFile stays in place.
                    if (!tempVideoFile.renameTo(videoFile)) {
                        LogInstrumentation.e("SplashVideoDownloadWorker", "💦 Failed to promote temp ${key.label()} video file")
                        tempVideoFile.delete()
                        markCorrupt()
                        return@withContext false
                    }
                    // The metadata and id are written only after the new file is in place. The
                    // counter is then zeroed, which clears it for every key, not just this one.
                    storeVideoData(data, key)
                    resetCorruption()
                    LogInstrumentation.d("SplashVideoDownloadWorker", "💦 ${key.label()} video downloaded and validated successfully to: ${videoFile.absolutePath} ($totalBytes bytes)")
                    true
                } else {
                    // Corruption: the existing video (if any) was not
                    // touched because we never promoted the temp file.
                    if (tempVideoFile.exists()) tempVideoFile.delete()
                    markCorrupt()
                    LogInstrumentation.e("SplashVideoDownloadWorker", "💦 Downloaded ${key.label()} video is corrupt, removed and marked for retry")
                    false
                }
            } catch (e: Exception) {
                // The temp File from the try block is out of scope here, so its path is rebuilt
                // from the same name.
                val tempVideoFile = File(applicationContext.filesDir, "${SplashConfigStore.fileName(key)}.tmp")
                if (tempVideoFile.exists()) tempVideoFile.delete()
                LogInstrumentation.e("SplashVideoDownloadWorker", "💦 Error downloading ${key.label()} video: ${e.message}")
                markCorrupt()
                false
            }
        }
    }

    /**
     * Missing URL or JSON fails at once without touching the counter, because a retry would get
     * the same input. Any exception, such as malformed video_data JSON, returns retry without
     * checking the counter.
     */
    override suspend fun doWork(): Result {
        return try {
            val url = inputData.getString("video_url")
            val videoDataJson = inputData.getString("video_data")
            // A missing orientation or device type falls back to PORTRAIT and PHONE. Input built
            // by buildRequest always sets both values.
            val orientationValue = inputData.getString("orientation") ?: Orientation.PORTRAIT.value
            val deviceTypeValue = inputData.getString("device_type") ?: DeviceType.PHONE.value
            val key = VideoKey(
                deviceType = DeviceType.fromValue(deviceTypeValue),
                orientation = Orientation.fromValue(orientationValue)
            )

            if (url.isNullOrEmpty() || videoDataJson.isNullOrEmpty()) {
                LogInstrumentation.e("SplashVideoDownloadWorker", "💦 Missing input data for ${key.label()} video download")
                Result.failure()
            } else {
                val data = gson.fromJson(videoDataJson, SplashVideoData::class.java)
                LogInstrumentation.d("SplashVideoDownloadWorker", "💦 Starting ${key.label()} video download from: $url")

                // Because the counter is shared, failures for other keys count against this one.
                // With the count already at 2 from another key, one failure here raises it to 3
                // and the work fails instead of retrying.
                val downloadSuccess = downloadVideo(url, data, key)
                if (downloadSuccess) {
                    LogInstrumentation.d("SplashVideoDownloadWorker", "💦 ${key.label()} video download completed successfully")
                    Result.success()
                } else {
                    LogInstrumentation.e("SplashVideoDownloadWorker", "💦 ${key.label()} video download failed")
                    // A retry is rescheduled with the exponential backoff from buildRequest (about
                    // 30 s, then 60 s) until the corruption count reaches 3; the work then fails.
                    if (prefs.getInt("VideoCorruptionCount", 0) >= 3) Result.failure() else Result.retry()
                }
            }
        } catch (e: Exception) {
            LogInstrumentation.e("SplashVideoDownloadWorker", "💦 Error in video download work: ${e.message}")
            Result.retry()
        }
    }

    companion object {
        /**
         * The work waits for any network connection. Charging and device idle are explicitly not
         * required.
         */
        private val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .setRequiresCharging(false)
            .setRequiresDeviceIdle(false)
            .build()

        /**
         * The input keys here must match the names doWork reads. The VideoKey travels as its two
         * string values and is rebuilt there with fromValue.
         */
        fun buildRequest(videoUrl: String, videoDataJson: String, videoKey: VideoKey): OneTimeWorkRequest {
            val inputData = Data.Builder()
                .putString("video_url", videoUrl)
                .putString("video_data", videoDataJson)
                .putString("orientation", videoKey.orientation.value)
                .putString("device_type", videoKey.deviceType.value)
                .build()

            return OneTimeWorkRequestBuilder<SplashVideoDownloadWorker>()
                .setConstraints(constraints)
                .setInputData(inputData)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .build()
        }

        fun enqueue(context: Context, videoUrl: String, videoDataJson: String, videoKey: VideoKey) {
            val request = buildRequest(videoUrl, videoDataJson, videoKey)
            // The name is built from the VideoKey label, so downloads for different keys can run
            // side by side. A second enqueue for the same key cancels the earlier work under
            // REPLACE and starts over.
            val workName = "SplashVideoDownload_${videoKey.label()}"

            WorkManager.getInstance(context)
                .enqueueUniqueWork(
                    workName,
                    ExistingWorkPolicy.REPLACE,
                    request
                )

            LogInstrumentation.d("SplashVideoDownloadWorker", "💦 Enqueued ${videoKey.label()} splash video download work")
        }
    }
}
