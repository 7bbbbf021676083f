/*
 * Exposes an analytics application session to JavaScript as a React Native module and keeps the
 * native session objects that JavaScript refers to by number. initWithConfig must run first: it
 * builds the provider configuration list and common reporting data, creates the ApplicationSession
 * singleton and stores it. Every other bridge method checks for that instance and returns early
 * when it is missing, resolving any promise with null. Playback and download sessions go into
 * concurrent maps keyed by ids from atomic counters, and JavaScript receives only the id. The
 * public getters and removers let other native modules look sessions up by that id and drop them.
 */
package com.ixletor.analytics

import common.Unit
import model.ConfigurationProvider
import model.ReportingData
import model.StartMetrics
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import authorizer.PlatformAuthorizer
import logging.LoggerFactory
import logging.ExoLogger
import application.ApplicationSession
import download.DownloadSession
import playback.PlaybackSession
import user.UserSession
import conviva.ConvivaConfig
import pritenix.PritenixConfig
import newrelic.NewRelicConfig
import npaw.NpawConfig
import throttling.ThrottlingConfig
import errors.Error
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

@ReactModule(name = QPNxgAnalyticsModule.MODULE_NAME)
class QPNxgAnalyticsModule(
    private val reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactContext) {
    companion object {
        const val MODULE_NAME = "QPNxgAnalytics"
    }

    /**
     * The download session module uses the same tag, so logs from both modules can be filtered
     * together.
     */
    private val logger: ExoLogger =
        LoggerFactory.getInstance().loggerWith {
            tag("QP-RN-ANALYTICS")
            level(ExoLogger.Level.WARN)
            includeStackTrace(true)
        }

    private lateinit var applicationInstance: ApplicationSession

    private lateinit var pritenixConfig: PritenixConfig
    private lateinit var convivaConfig: ConvivaConfig
    private var npawConfig: NpawConfig? = null

    var userSession: UserSession? = null
        private set
    private var newRelicConfiguration: NewRelicConfig? = null
    /**
     * Keys are the ids returned to JavaScript. A concurrent map lets other modules read and remove
     * entries while this module adds them.
     */
    private val playbackSessionList: ConcurrentHashMap<Int, PlaybackSession> = ConcurrentHashMap()
    private val downloadSessionList: ConcurrentHashMap<Int, DownloadSession> = ConcurrentHashMap()

    /**
     * The counters start at 0, so the first playback session gets id 0 and the next gets id 1.
     * They only ever increase, so an id is not reused after its session is removed.
     */
    private val playbackKeyCounter = AtomicInteger(0)
    private val downloadKeyCounter = AtomicInteger(0)

    /**
     * Filled in a fixed order (pritenix, conviva, npaw, newrelic), and only with the providers
     * whose keys were present, then handed to ApplicationSession.create.
     */
    private var configuration: MutableList<ConfigurationProvider.Item> = mutableListOf()

    /**
     * Helper function to check if the ApplicationSession is initialized.
     */
    private fun isApplicationSessionInitialised(promise: Promise? = null): ApplicationSession? {
        // Reads the lateinit field with isInitialized, so it never throws if initWithConfig has
        // not run or has not yet assigned the instance.
        if (!::applicationInstance.isInitialized) {
            logger.error { "ApplicationSession is not initialized. Call initWithConfig first." }
            // The promise resolves with null instead of rejecting, so a JavaScript caller sees
            // null. Methods without a promise just log and return.
            promise?.resolve(null)
            return null
        }
        return applicationInstance
    }

    @ReactMethod
    fun initWithConfig(configMap: ReadableMap, commonReportingDataMap: ReadableMap, configEndPoint: String?, promise: Promise) {
        logger.info { "initWithConfig" }
        // A repeat call resolves true at once and keeps the existing session and configuration;
        // the new maps are ignored.
        if (::applicationInstance.isInitialized) {
            logger.warning { "initWithConfig called but applicationInstance is already initialized. Skipping re-initialization." }
            promise.resolve(true)
            return
        }
        // Emptied so the list holds only the providers named in this call.
        configuration.clear()
        if (configMap.hasKey("pritenixConfiguration")) {
            val pritenixConfigMap = configMap.getMap("pritenixConfiguration")
            // pritenixConfig and convivaConfig are lateinit and are assigned only when their key
            // is present, so they stay uninitialized otherwise.
            pritenixConfig = pritenixConfigMap.toPritenixConfig(reactContext)
            configuration.add(pritenixConfig)
        }
        if (configMap.hasKey("convivaConfiguration")) {
            val convivaConfigMap = configMap.getMap("convivaConfiguration")
            convivaConfig = convivaConfigMap.toConvivaConfig(reactContext)
            configuration.add(convivaConfig)
        }
        if (configMap.hasKey("npawConfiguration")) {
            val npawConfigMap = configMap.getMap("npawConfiguration")
            npawConfig = npawConfigMap.toNpawConfig(reactContext)
            // Npaw and New Relic are added only when conversion returns non-null; a present key
            // with a null result adds nothing.
            if (npawConfig != null) configuration.add(npawConfig!!)
        }
        if (configMap.hasKey("newrelicConfiguration")) {
            val newRelicConfigurationMap = configMap.getMap("newrelicConfiguration")
            newRelicConfiguration = newRelicConfigurationMap.toNewRelicConfig(reactContext)
            if (newRelicConfiguration != null) configuration.add(newRelicConfiguration!!)
        }

        val application = commonReportingDataMap.getMap("application").toApplicationInfo()
        // User and device are converted only when their maps are non-null; otherwise the reporting
        // data carries null for them.
        val user = commonReportingDataMap.getMap("user")?.toUserInfo()
        val device = commonReportingDataMap.getMap("device")?.toDeviceInfo()
        val abTesting = commonReportingDataMap.getMap("ab_testing").toAbTesting()

        val commonReportingData = ReportingData(
            application = application,
            device = device,
            user = user,
            abTesting = abTesting
        )

        // The promise is not settled here. The callback resolves or rejects it once
        // ApplicationSession reports the outcome.
        val initializationCallback = InitCallback(promise)

        ApplicationSession.Companion.create(
            configuration = configuration,
            initializationCallback = initializationCallback,
            commonReportingData = commonReportingData,
            configurationEndPoint = configEndPoint
        )
        // Stored after create, and this is the field that unlocks every other bridge method.
        applicationInstance = ApplicationSession.Companion.getInstance()
    }

    @ReactMethod
    fun createPlaybackSession(promise: Promise) {
        if (this.isApplicationSessionInitialised(promise) == null) return
        try {
            logger.info { "createPlaybackSession" }
            val playbackSession = applicationInstance.createPlaybackSession()

            // getAndIncrement returns the value before incrementing, so with the counter at 0 this
            // session gets id 0 and the counter becomes 1.
            val id = playbackKeyCounter.getAndIncrement()
            playbackSessionList[id] = playbackSession

            logger.info { "Playback session created successfully with ID: $id" }

            promise.resolve(id)
        } catch (e: Exception) {
            logger.error { "Failed to create playback session: ${e.message}" }
            // Any exception from session creation becomes a rejection with a fixed code, and no id
            // is consumed or stored.
            promise.reject("PLAYBACK_SESSION_ERROR", "Failed to create playback session: ${e.message}", e)
        }
    }

    @ReactMethod
    fun createDownloadSession(promise: Promise) {
        if (this.isApplicationSessionInitialised(promise) == null) return
        try {
            logger.info { "createDownloadSession" }
            val downloadSession = applicationInstance.createDownloadSession()

            // Same id scheme as playback, but with its own counter, so a playback session and a
            // download session can both have id 0.
            val id = downloadKeyCounter.getAndIncrement()
            downloadSessionList[id] = downloadSession

            logger.info { "Download session created successfully with ID: $id" }

            promise.resolve(id)
        } catch (e: Exception) {
            logger.error { "Failed to create download session: ${e.message}" }
            promise.reject("DOWNLOAD_SESSION_ERROR", "Failed to create download session: ${e.message}", e)
        }
    }

    @ReactMethod
    fun addMetadata(metaDataMap: ReadableMap) {
        if (this.isApplicationSessionInitialised() == null) return
        logger.info { "addMetadata" }
        val metaMap = metaDataMap.toMap()
        applicationInstance.setMetadata(metaMap)
    }

    @ReactMethod
    fun initializeAnalyticsThrottling(throttlingConfigMap: ReadableMap, promise: Promise) {
        if (this.isApplicationSessionInitialised(promise) == null) return
        val analyticsThrottlerServiceUrl = throttlingConfigMap.getString("analyticsThrottlerServiceUrl")

        val analyticsThrottlerSyncInterval =
            if (throttlingConfigMap.hasKey("analyticsThrottlerSyncInterval")) {
                // JavaScript numbers arrive as doubles, and toLong truncates, so 30000.9 becomes
                // 30000. A missing key leaves the interval null.
                throttlingConfigMap.getDouble("analyticsThrottlerSyncInterval").toLong()
            } else {
                null
            }
        val customParameters = throttlingConfigMap.getMap("customParameters").toStringMap()
        val platformClientMap = throttlingConfigMap.getMap("platformClient").toPlatformClient()

        val authorizer = PlatformAuthorizer.instance
        // With no authorizer, the promise resolves null and throttling is not set up.
        if (authorizer == null) {
            logger.error { "PlatformAuthorizer instance is null, aborting analytics throttling operation." }
            promise.resolve(null)
            return
        }

        // Without a service URL the promise is rejected with "Analytics Error" rather than
        // resolved, unlike the other early exits.
        if (analyticsThrottlerServiceUrl != null) {
            val throttlingConfig =
                ThrottlingConfig(
                    authorizer,
                    platformClientMap,
                    analyticsThrottlerServiceUrl,
                    analyticsThrottlerSyncInterval,
                    customParameters
                )

            applicationInstance.initializeAnalyticsThrottling(throttlingConfig)
            promise.resolve(null)
        } else {
            logger.debug { "Throttling is disabled as analyticsThrottlerServiceUrl is not set." }
            promise.reject("Analytics Error", "Throttling is disabled as analyticsThrottlerServiceUrl is not set")
        }
    }

    @ReactMethod
    fun updateMetadata(
        metaDataMap: ReadableMap
    ) {
        if (this.isApplicationSessionInitialised() == null) return
        val metaData = metaDataMap.toMap()
        // Calls setMetadata, just as addMetadata does, so both calls behave the same apart from
        // logging.
        applicationInstance.setMetadata(metaData)
        logger.info { "ApplicationSession's metadata updated: $metaDataMap" }
    }

    @ReactMethod
    fun addEvent(customEventMap: ReadableMap) {
        if (this.isApplicationSessionInitialised() == null) return
        logger.info { "addEvent" }
        val customEvent = customEventMap.toCustomEvent()
        applicationInstance.addEvent(customEvent)
    }

    @ReactMethod
    fun addErrorEvent(errorMap: ReadableMap) {
        if (this.isApplicationSessionInitialised() == null) return
        logger.info { "addErrorEvent" }
        val error = errorMap.toError()
        // The error event is sent with a null second argument.
        applicationInstance.addErrorEvent(error, null)
    }

    @ReactMethod
    fun setCustomDimension(
        contentCustomData: ReadableMap,
        adCustomMetadata: ReadableMap?,
        replicateContentToAd: Boolean?,
        promise: Promise,
    ) {
        if (this.isApplicationSessionInitialised(promise) == null) return
        val customDimension = contentCustomData.toContentMetadata()
        val adCustomDimension = adCustomMetadata?.toContentMetadata()

        applicationInstance.setCustomDimension(
            contentCustomData = customDimension,
            adCustomMetadata = adCustomDimension,
            replicateContentToAd = replicateContentToAd ?: false,
        )

        promise.resolve(null)
    }

    @ReactMethod
    fun createUserSession(promise: Promise) {
        if (this.isApplicationSessionInitialised(promise) == null) return
        logger.info { "createUserSession" }
        // Each call replaces any earlier userSession with a new one. Unit here is the imported
        // common.Unit.
        userSession = applicationInstance.createUserSession()

        userSession?.start(Unit)
        promise.resolve(null)
    }

    @ReactMethod
    fun start(
        startUpTimeMs: Double,
        timeToSplashMs: Double?,
        customMetrics: ReadableMap?
    ) {
        if (this.isApplicationSessionInitialised() == null) return
        logger.info { "start" }
        var metricsMap: Map<String, String>? = null
        // metricsMap stays null when no custom metrics are given.
        if (customMetrics != null) {
            metricsMap = customMetrics.toStringMap()
        }
        val startMetrics = StartMetrics(
            startUpTimeMs = startUpTimeMs.toLong(),
            timeToSplashMilliseconds = timeToSplashMs?.toLong(),
            customParameters = metricsMap
        )

        applicationInstance.start(
            startMetrics = startMetrics
        )
    }

    @ReactMethod
    fun stop(
        errorMap: ReadableMap?
    ) {
        if (this.isApplicationSessionInitialised() == null) return
        logger.info { "stop" }
        var error: Error? = null
        // A null errorMap stops the session with a null error.
        if (errorMap != null) {
            error = errorMap.toError()
        }
        applicationInstance.stop(error = error)
    }

    override fun getName() = MODULE_NAME

    /**
     * Not a bridge method; other native modules call it to turn a JavaScript id into a session.
     * Unknown or removed ids give null.
     */
    fun getPlaybackSession(playbackSessionID: Int): PlaybackSession? {
        val playbackSession = playbackSessionList[playbackSessionID]
        logger.info { "Fetching PlaybackSession with ID: $playbackSessionID, Session: $playbackSession" }
        return playbackSessionList[playbackSessionID]
    }

    fun getDownloadSession(downloadSessionID: Int): DownloadSession? {
        return downloadSessionList[downloadSessionID]
    }

    /**
     * Removing an id does not rewind the counter, so later sessions still get new ids.
     */
    fun removePlaybackSession(playbackSessionID: Int) {
        playbackSessionList.remove(playbackSessionID)
    }

    fun removeDownloadSession(downloadSessionID: Int) {
        downloadSessionList.remove(downloadSessionID)
    }
}
