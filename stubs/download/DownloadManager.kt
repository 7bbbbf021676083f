// Stand-in for the vstb7 SDK's download manager (the SDK runtime is not here), on media3's DownloadManager:
// requests become media3 downloads (kept in its database, fetched over HTTP into a cache under the app's files),
// listeners hear their changes, and with auto-purge on, a download is purged by ExpiredDownloadWorker
// (WorkManager) when it expires.
package download

import android.content.Context
import androidx.media3.common.MimeTypes
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager as ExoDownloadManager
import androidx.media3.exoplayer.offline.DownloadRequest as ExoDownloadRequest
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.ixletor.vstb7.player.offline.internal.ExpiredDownloadWorker
import com.ixletor.vstb7.player.offline.model.DownloadRequest
import core.SdkConfiguration
import errors.Error
import errors.createError
import logging.ExoLogger
import media.MediaType2
import results.Result2
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import android.os.Handler
import android.os.Looper

/** One download as the SDK reports it: its request and media3's state and progress. */
class DownloadEntry internal constructor(val request: DownloadRequest, val state: Int, val percentDownloaded: Float, val bytesDownloaded: Long) {
    val id get() = request.id
    fun getName() = request.metadata.ifEmpty { request.id }
    fun getExpiryTime() = request.expiration
    val stateName get() = when (state) {
        Download.STATE_QUEUED -> "QUEUED"; Download.STATE_STOPPED -> "PAUSED"; Download.STATE_DOWNLOADING -> "DOWNLOADING"
        Download.STATE_COMPLETED -> "COMPLETED"; Download.STATE_FAILED -> "FAILED"; Download.STATE_REMOVING -> "REMOVING"
        else -> "RESTARTING"
    }
}

class DownloadManager private constructor(private val context: Context, private val configuration: SdkConfiguration) {
    interface Listener {
        fun onDownloadChanged(entry: DownloadEntry)
        fun onDownloadRemoved(entry: DownloadEntry)
    }

    private val requests = HashMap<String, DownloadRequest>()
    private val listeners = CopyOnWriteArrayList<Listener>()
    private val main = Handler(Looper.getMainLooper())
    private var autoPurgeOnExpiry = false
    private val exo: ExoDownloadManager = onMain {
        val dir = File(context.filesDir, "vstb7-downloads")
        ExoDownloadManager(context, StandaloneDatabaseProvider(context), SimpleCache(dir, NoOpCacheEvictor(), StandaloneDatabaseProvider(context)),
            DefaultHttpDataSource.Factory(), Executors.newSingleThreadExecutor()).apply {
            addListener(object : ExoDownloadManager.Listener {
                override fun onDownloadChanged(m: ExoDownloadManager, download: Download, e: Exception?) {
                    entry(download)?.let { entry -> listeners.forEach { it.onDownloadChanged(entry) } }
                }
                override fun onDownloadRemoved(m: ExoDownloadManager, download: Download) {
                    entry(download)?.let { entry -> listeners.forEach { it.onDownloadRemoved(entry) } }
                    synchronized(requests) { requests.remove(download.request.id) }
                }
            })
        }
    }

    private fun <T> onMain(block: () -> T): T {
        if (Looper.myLooper() == Looper.getMainLooper()) return block()
        var result: Result<T>? = null
        val lock = Object()
        main.post { val r = runCatching(block); synchronized(lock) { result = r; lock.notifyAll() } }
        synchronized(lock) { while (result == null) lock.wait() }
        return result!!.getOrThrow()
    }

    private fun entry(download: Download): DownloadEntry? =
        synchronized(requests) { requests[download.request.id] }?.let {
            DownloadEntry(it, download.state, download.percentDownloaded, download.bytesDownloaded)
        }

    fun getLogger(): ExoLogger = configuration.logger
    fun isInitialized() = onMain { exo.isInitialized }
    fun addListener(listener: Listener) { listeners += listener }
    fun removeListener(listener: Listener) { listeners -= listener }

    suspend fun enqueue(request: DownloadRequest): Result2<DownloadEntry, Error> {
        if (synchronized(requests) { requests.containsKey(request.id) }) return Result2.Failure(createError(409, "download ${request.id} already exists"))
        synchronized(requests) { requests[request.id] = request }
        val mime = when (request.mediaType) {
            MediaType2.DASH -> MimeTypes.APPLICATION_MPD; MediaType2.HLS -> MimeTypes.APPLICATION_M3U8
            MediaType2.SMOOTH_STREAMING -> MimeTypes.APPLICATION_SS; MediaType2.MP4 -> MimeTypes.VIDEO_MP4
        }
        val exoRequest = ExoDownloadRequest.Builder(request.id, android.net.Uri.parse(request.mediaURL))
            .setMimeType(mime).setData(request.metadata.toByteArray()).build()
        return suspendCoroutine { cont ->
            main.post {
                exo.addDownload(exoRequest)
                if (autoPurgeOnExpiry) schedulePurge(request)
                cont.resume(Result2.Success(DownloadEntry(request, Download.STATE_QUEUED, 0f, 0L)))
            }
        }
    }

    fun getDownloads(): List<DownloadEntry> = onMain {
        exo.currentDownloads.associateBy { it.request.id }.let { current ->
            val all = ArrayList<DownloadEntry>()
            exo.downloadIndex.getDownloads().use { cursor -> while (cursor.moveToNext()) entry(current[cursor.download.request.id] ?: cursor.download)?.let(all::add) }
            all
        }
    }

    fun getCurrentDownloads(): List<DownloadEntry> = onMain { exo.currentDownloads.mapNotNull(::entry) }
    fun findDownload(id: String) = getDownloads().firstOrNull { it.id == id }
    fun pause(entry: DownloadEntry) = onMain { exo.setStopReason(entry.id, STOPPED_BY_USER) }
    fun resume(entry: DownloadEntry) = onMain { exo.setStopReason(entry.id, Download.STOP_REASON_NONE) }
    fun pauseAll() = onMain { exo.pauseDownloads() }
    fun resumeAll() = onMain { exo.resumeDownloads() }
    suspend fun purge(entry: DownloadEntry) = onMain { exo.removeDownload(entry.id) }

    fun setAutoPurgeOnExpiry(enable: Boolean) {
        autoPurgeOnExpiry = enable
        if (enable) synchronized(requests) { requests.values.toList() }.forEach(::schedulePurge)
    }

    private fun schedulePurge(request: DownloadRequest) {
        if (request.expiration <= 0) return
        val work = OneTimeWorkRequestBuilder<ExpiredDownloadWorker>()
            .setInitialDelay((request.expiration - System.currentTimeMillis()).coerceAtLeast(0), TimeUnit.MILLISECONDS)
            .setInputData(workDataOf(ExpiredDownloadWorker.KEY_DOWNLOAD_ID to request.id)).build()
        workManager().enqueue(work)
    }

    private fun workManager(): WorkManager = try {
        WorkManager.getInstance(context)
    } catch (e: IllegalStateException) {
        WorkManager.initialize(context, Configuration.Builder().build())
        WorkManager.getInstance(context)
    }

    suspend fun shutdown() {
        onMain { exo.release() }
        synchronized(Companion) { if (instance === this) instance = null }
    }

    companion object {
        private const val STOPPED_BY_USER = 1
        @Volatile private var instance: DownloadManager? = null
        fun getInstance(): DownloadManager? = instance
        fun create(context: Context, configuration: SdkConfiguration, downloadServiceDeclared: Boolean): DownloadManager =
            synchronized(this) { instance ?: DownloadManager(context.applicationContext, configuration).also { instance = it } }
    }
}
