package com.ixletor.playback.offline

import converters.DownloadManagerListener
import converters.toDownloadRequest
import converters.toWritableArray
import converters.toWritableMap
import converters.toErrorMessage
import logging.ExoLogger
import logging.LoggerFactory
import core.SdkConfiguration
import download.DownloadManager
import results.Result2 as Result
import download.DownloadService
import android.content.Intent
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The Android Native Module to implement offline playback through a download manager
 * and interface with its own NXG SDK.
 *
 * @property reactContext Save react context for later use
 * @constructor Creates a module with download manager and downloadManagerListener
 */
@Instrumented
class QpNxgDownloadMgrModule(
    private val reactContext: ReactApplicationContext,
) : ReactContextBaseJavaModule(reactContext) {
    //
    // -----< Private Locals >--------------------------------------------------------------------------------
    //
    private val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * This logger reaches only a newly created download manager; an instance reused from
     * getInstance is not given it.
     */
    val logger: ExoLogger =
        LoggerFactory
            .getInstance()
            .loggerWith {
                tag("RN-FL-NXG-PLAYER")
                // Only warnings and above are logged.
                level(ExoLogger.Level.WARN)
                logToConsole(true)
            }

    private val downloadManager: DownloadManager
    private val downloadManagerListener: DownloadManagerListener

    /**
     * this constructor:
     * 1. initiates downloadManager
     * 2. initiates the downloadManager listener
     */
    init {
        LogInstrumentation.i("QpNxgDownloadManager", "Download Manager Module created")
        val downloadServiceIntent =
            Intent(reactApplicationContext, DownloadService::class.java)
        // resolveService returns null when no matching service is declared in the manifest.
        val downloadServiceDeclared =
            reactApplicationContext.packageManager.resolveService(downloadServiceIntent, 0) !=
                null
        LogInstrumentation.i(
            "QpNxgDownloadManager",
            "is download service declared? $downloadServiceDeclared",
        )
        // the existing download manager is reused, otherwise a new one is created;
        // without a declared download service the new one resumes its downloads right away
        downloadManager = DownloadManager.getInstance() ?: DownloadManager.create(
            context = reactContext.applicationContext,
            configuration = SdkConfiguration.create(logger),
            downloadServiceDeclared = downloadServiceDeclared,
        ).also {
            // The also block belongs to create() only, so a reused manager is never resumed here.
            if (!downloadServiceDeclared) it.resumeAll()
        }

        // download manager is created and listener is initialised
        downloadManagerListener = DownloadManagerListener(reactContext)
    }

    /**
     * Runs [block] and rejects the associated promise if it throws an exception.
     */
    private inline fun <T> safelyPromise(
        promise: Promise,
        block: () -> T,
    ) {
        try {
            // The block must settle the promise itself and its return value is dropped. Only a
            // thrown Exception rejects here; other Throwables propagate.
            block()
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    /**
     * this is a native module method which set a Download Manager listener,
     * this listener is used to get call backs and notifications to
     * the RN layer about download status
     * [promise] as one of its parameters
     */
    @ReactMethod
    fun attachListener(promise: Promise) {
        LogInstrumentation.i("QpNxgDownloadManager", "attaching listener")
        // The promise resolves at once; download events then reach JS through the listener, not
        // through this promise.
        downloadManager.addListener(downloadManagerListener)
        promise.resolve(null)
    }

    /**
     * this is a native module method which detach the existing Download Manager listener,
     * this listener is used to get call backs and notifications to
     * the RN layer about download status
     * [promise] as one of its parameters
     */
    @ReactMethod
    fun detachListener(promise: Promise) {
        LogInstrumentation.i("QpNxgDownloadManager", "detaching listener")
        // This removes the same listener instance built in init, so it pairs with attachListener.
        downloadManager.removeListener(downloadManagerListener)
        promise.resolve(null)
    }

    /**
     * this is a native module method which enqueues a download in a coroutine,
     * using [downloadRequestJS] & [promise]
     */
    @ReactMethod
    fun enqueueDownload(
        downloadRequestJS: ReadableMap,
        promise: Promise,
    ) {
        // The request is converted on the calling thread before launching, so an exception here
        // does not reach the promise.
        val downloadRequest = downloadRequestJS.toDownloadRequest()
        // this is another coroutine scope so that it doesn't block the main thread,
        // and once execution is done resolve/reject the promise
        coroutineScope.launch {
            // The scope uses a SupervisorJob, so one failing coroutine does not cancel other
            // launched work.
            val startTime = System.currentTimeMillis()
            when (val result = downloadManager.enqueue(downloadRequest)) {
                is Result.Success -> {
                    promise.resolve(result.value.toWritableMap())
                }
                is Result.Failure -> {
                    // "-1" is the rejection code used throughout this module.
                    promise.reject(
                        "-1",
                        result.value.toErrorMessage(),
                    )
                }
            }
            val endTime = System.currentTimeMillis()
            // toSeconds truncates, so 1999 ms logs as 1 second and anything under 1000 ms logs 0.
            val timeTaken = endTime - startTime
            LogInstrumentation.i(
                "QpNxgDownloadManager",
                "took ${
                    TimeUnit.MILLISECONDS.toSeconds(timeTaken)
                } seconds for enqueue",
            )
        }
    }

    /**
     * this is a native module method to get all the downloads
     * [promise] as one of its parameter
     */
    @ReactMethod
    fun getAllDownloads(promise: Promise) =
        safelyPromise(promise) {
            // When the manager is not initialised, the promise is rejected rather than resolved
            // with an empty list.
            if (downloadManager.isInitialized()) {
                promise.resolve(downloadManager.getDownloads().toWritableArray())
            } else {
                promise.reject(
                    "-1",
                    "Download Manager is not initialised.",
                )
            }
        }

    /**
     * this is a native module method which gives all the current running downloads,
     * [promise] as one of its parameter
     */
    @ReactMethod
    fun getCurrentDownloads(promise: Promise) =
        safelyPromise(promise) {
            // Unlike getAllDownloads, there is no initialisation check; any exception rejects
            // through safelyPromise.
            promise.resolve(downloadManager.getCurrentDownloads().toWritableArray())
        }

    /**
     * JS looks this module up by this name, so it must match the name used on the JS side.
     */
    override fun getName() = "QpNxgDownloadManager"

    /**
     * this is a native module method which return a bool whether the download manger is
     * initialised or not.
     * [promise] as one of its parameter
     */
    @ReactMethod
    fun isInitialized(promise: Promise) {
        // The promise resolves with a Boolean and is never rejected.
        promise.resolve(downloadManager.isInitialized())
    }

    /**
     * this is a native module method to pause a download from
     * the available downloads using the download ID [downloadID] & [promise]
     */
    @ReactMethod
    fun pauseDownload(
        downloadID: String,
        promise: Promise,
    ) {
        // An unknown ID does nothing and still resolves with null, so JS cannot tell a miss from a
        // pause. The pause runs on the calling thread.
        downloadManager.getDownloads().find { it.id == downloadID }?.let {
            downloadManager.pause(it)
        }
        promise.resolve(null)
    }

    /**
     * this is a native module method to pause all downloads
     * [promise] as one of its parameter
     */
    @ReactMethod
    fun pauseDownloads(promise: Promise) =
        safelyPromise(promise) {
            // Any exception from pauseAll rejects the promise instead of resolving it.
            downloadManager.pauseAll()
            promise.resolve(null)
        }

    /**
     * this is a native module method which purges a download by its ID
     * [downloadID] in a coroutine and
     * [promise] as its parameter
     */
    @ReactMethod
    fun purgeDownload(
        downloadID: String,
        promise: Promise,
    ) {
        // The purge runs on the IO scope. The promise resolves after purge returns, and also when
        // no download matches.
        coroutineScope.launch {
            downloadManager.getDownloads().find { it.id == downloadID }?.let {
                downloadManager.purge(it)
            }
            promise.resolve(null)
        }
    }

    /**
     * this is a native module method to resume a download
     * with its download ID [downloadID] & [promise]
     */
    @ReactMethod
    fun resumeDownload(
        downloadID: String,
        promise: Promise,
    ) {
        // An unknown ID does nothing and still resolves with null, as in pauseDownload.
        downloadManager.getDownloads().find { it.id == downloadID }?.let {
            downloadManager.resume(it)
        }
        promise.resolve(null)
    }

    /**
     * this is a native module method which is resumes all downloads which were
     * paused.
     * [promise] as its parameter
     */
    @ReactMethod
    fun resumeDownloads(promise: Promise) =
        safelyPromise(promise) {
            downloadManager.resumeAll()
            promise.resolve(null)
        }

    /**
     * this is a native module method which sets whether downloads are purged
     * automatically on expiry, according to the [enable] flag.
     * [promise] as one of its parameter
     */
    @ReactMethod
    fun setAutoPurgeOnExpiry(
        enable: Boolean,
        promise: Promise,
    ) {
        // The promise resolves with null after the call returns, whatever the call returns.
        downloadManager.setAutoPurgeOnExpiry(enable).also {
            promise.resolve(null)
        }
    }

    /**
     * this is a native module method which shuts down the download manager in a coroutine
     * [promise] as its parameter
     */
    @ReactMethod
    fun shutdown(promise: Promise) {
        // Shutdown runs off the calling thread, and the promise resolves once it returns.
        coroutineScope.launch {
            downloadManager.shutdown()
            promise.resolve(null)
        }
    }
}
