// Stand-in for the vstb7 SDK's analytics data (the SDK runtime is not here): what the app reports about itself,
// the device, the user, playbacks and downloads, and the reporting providers' configurations.
package model

object ConfigurationProvider {
    /** One analytics provider's configuration (Conviva, NPAW, New Relic, ...). */
    interface Item { val provider: String }
}

data class ApplicationInfo(val name: String?, val version: String?, val build: String? = null)
data class UserInfo(val id: String?, val profileId: String? = null, val subscription: String? = null, val attributes: Map<String, String> = emptyMap())
data class DeviceInfo(val id: String?, val model: String? = null, val platform: String? = null)
data class AbTesting(val variants: Map<String, String>)
data class ReportingData(val application: ApplicationInfo, val device: DeviceInfo?, val user: UserInfo?, val abTesting: AbTesting)
data class StartMetrics(val startUpTimeMs: Long, val timeToSplashMilliseconds: Long?, val customParameters: Map<String, String>?)
data class CustomEvent(val name: String, val attributes: Map<String, Any?> = emptyMap())
data class ContentMetadata(val values: Map<String, String>)
data class Metadata(val values: Map<String, Any?>)
data class PlaybackRequest(val contentId: String, val title: String? = null, val isLive: Boolean = false, val attributes: Map<String, Any?> = emptyMap())
data class ErrorEvent(val error: errors.Error, val fatal: Boolean = false)
data class DownloadInfo(val id: String, val url: String?, val metadata: Map<String, Any?> = emptyMap())
