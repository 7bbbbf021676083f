// Stand-in for the vstb7 SDK's analytics sessions (the SDK runtime and the analytics providers' servers are not
// here): the application session and the playback, user and download sessions it creates. Every report goes
// to AnalyticsBackend, an in-process collector that keeps them in order (what the providers' servers would get).
package application

import callback.InitializationCallback
import errors.Error
import errors.createError
import model.ConfigurationProvider
import model.ContentMetadata
import model.CustomEvent
import model.ReportingData
import model.StartMetrics
import throttle.ThrottleReporter
import throttling.ThrottlingConfig
import java.util.Collections

object AnalyticsBackend {
    data class Report(val session: String, val event: String, val data: Map<String, Any?>)
    val reports: MutableList<Report> = Collections.synchronizedList(ArrayList())
    fun record(session: String, event: String, data: Map<String, Any?> = emptyMap()) {
        reports += Report(session, event, data)
        ThrottleReporter.count()
    }
}

abstract class AnalyticsSession(val kind: String) {
    private val id = "$kind-${System.identityHashCode(this)}"
    var started = false
        private set
    protected fun report(event: String, data: Map<String, Any?> = emptyMap()) = AnalyticsBackend.record(id, event, data)
    protected fun begin(data: Map<String, Any?>) { started = true; report("start", data) }
    protected fun end(error: Error?) { started = false; report("stop", mapOf("error" to error?.description)) }
}

class ApplicationSession private constructor(
    val configuration: List<ConfigurationProvider.Item>,
    val commonReportingData: ReportingData,
    val configurationEndPoint: String?,
) : AnalyticsSession("application") {
    private var throttling: ThrottlingConfig? = null

    fun createPlaybackSession() = playback.PlaybackSession(commonReportingData)
    fun createDownloadSession() = download.DownloadSession(commonReportingData)
    fun createUserSession() = user.UserSession(commonReportingData)
    fun setMetadata(metadata: Map<String, Any?>) = report("metadata", metadata)
    fun initializeAnalyticsThrottling(config: ThrottlingConfig) { throttling = config; report("throttling", mapOf("url" to config.analyticsThrottlerServiceUrl)) }
    fun addEvent(event: CustomEvent) = report(event.name, event.attributes)
    fun addErrorEvent(error: Error, data: Map<String, Any?>?) = report("error", mapOf("code" to error.errorCode, "description" to error.description) + data.orEmpty())
    fun setCustomDimension(contentCustomData: ContentMetadata, adCustomMetadata: ContentMetadata?, replicateContentToAd: Boolean) =
        report("dimension", contentCustomData.values + (adCustomMetadata ?: contentCustomData.takeIf { replicateContentToAd })?.values.orEmpty().mapKeys { "ad.${it.key}" })
    fun start(startMetrics: StartMetrics) = begin(mapOf("startUpTimeMs" to startMetrics.startUpTimeMs, "timeToSplashMs" to startMetrics.timeToSplashMilliseconds) + startMetrics.customParameters.orEmpty())
    fun stop(error: Error?) = end(error)

    companion object {
        @Volatile private var instance: ApplicationSession? = null

        fun create(configuration: List<ConfigurationProvider.Item>, initializationCallback: InitializationCallback,
                   commonReportingData: ReportingData, configurationEndPoint: String?) {
            instance = ApplicationSession(configuration, commonReportingData, configurationEndPoint)
            if (configuration.isEmpty()) initializationCallback.onError(createError(400, "no analytics provider configured"))
            else initializationCallback.onSuccess()
        }

        fun getInstance(): ApplicationSession = checkNotNull(instance) { "ApplicationSession.create was not called" }
    }
}
