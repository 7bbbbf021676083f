/*
 * Lets JavaScript drive a download session using the numeric id returned by the analytics module's
 * createDownloadSession. Each method finds the analytics module through AnalyticsModuleLocator,
 * looks up the session by id and does the work on the UI thread. An unknown id, or a locator that
 * finds no module, makes the call do nothing. stop also removes the session from the analytics
 * module's map, so later calls with that id are ignored.
 */
package com.ixletor.analytics

import logging.LoggerFactory
import logging.ExoLogger
import download.DownloadSession
import errors.Error
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.UiThreadUtil

class QPNxgDownloadSessionModule(
    private val reactContext: ReactApplicationContext,
) : ReactContextBaseJavaModule(reactContext) {
    private val logger: ExoLogger =
        LoggerFactory.getInstance().loggerWith {
            tag("QP-RN-ANALYTICS")
            level(ExoLogger.Level.WARN)
            includeStackTrace(true)
        }

    companion object {
        private const val MODULE_NAME = "QPNxgDownloadSession"
    }

    /**
     * Null when the locator finds no analytics module or the id has no session.
     */
    private fun getDownloadSession(idx: Int): DownloadSession? {
        val module = AnalyticsModuleLocator.locate(reactContext)
        return module?.getDownloadSession(idx)
    }

    private fun removeDownloadSession(idx: Int) {
        val module = AnalyticsModuleLocator.locate(reactContext)
        module?.removeDownloadSession(idx)
    }

    override fun getName() = MODULE_NAME

    @ReactMethod
    fun start(
        id: Int,
        downloadRequestMap: ReadableMap
    ) {
        logger.info { "start" }
        // The lookup, request conversion and session call all run inside the UI-thread block, so a
        // session removed before the block runs is simply not found.
        UiThreadUtil.runOnUiThread {
            val downloadSession = getDownloadSession(id)
            val downloadRequest = downloadRequestMap.toDownloadRequest()
            downloadSession?.start(download = downloadRequest)
        }
    }

    @ReactMethod
    fun stop(
        id: Int,
        errorMap: ReadableMap?
    ) {
        logger.info { "stop" }
        UiThreadUtil.runOnUiThread {
            val downloadSession = getDownloadSession(id)
            var error: Error? = null
            if (errorMap != null) {
                error = errorMap.toError()
            }
            downloadSession?.stop(error = error)
            // The id is removed after stop and even when no session was found, so the analytics
            // module never keeps an entry for a stopped id.
            removeDownloadSession(id)
        }
    }

    @ReactMethod
    fun updateDownloadRequest(
        id: Int,
        downloadRequestMap: ReadableMap
    ) {
        logger.info { "update download request" }
        UiThreadUtil.runOnUiThread {
            val downloadSession = getDownloadSession(id)
            val downloadRequest = downloadRequestMap.toDownloadRequest()
            // The update is applied only if the id still maps to a session; otherwise the
            // converted request is discarded.
            downloadSession?.update(download = downloadRequest)
        }
    }
}
