// Stand-in for the vstb7 SDK's AWS MediaTailor ad player (the SDK runtime is not here): the session's
// configuration (parameters, logging, reporting) and a builder of a player over the session's stream, whose ads
// are stitched in by MediaTailor.
package mediatailor

import ads.AdBreakPlayer
import ads.AdComposedPlayer
import android.content.Context
import android.view.View
import player.PlayerBuilder

enum class OverlayAvails { ON, OFF }
enum class AvailSuppressionMode { OFF, BEHIND_LIVE_EDGE, AFTER_LIVE_EDGE }
data class AvailSuppression(val mode: AvailSuppressionMode, val value: String?)
enum class LogMode { DEBUG, INFO, ERROR, NONE }

sealed class ReportingMode {
    object Server : ReportingMode()
    data class Client(val configId: String, val playerView: View) : ReportingMode()
}

data class MediaTailorSessionConfiguration(
    val logMode: LogMode?, val userAgent: String?, val playerParams: Map<String, String>?, val originParams: Map<String, String>?,
    val manifestParams: Map<String, String>?, val overlayAvails: OverlayAvails?, val availSuppression: AvailSuppression?,
    val adSignaling: Boolean, val reportingMode: ReportingMode?,
) {
    class Builder {
        private var logMode: LogMode? = null
        private var userAgent: String? = null
        private var playerParams: Map<String, String>? = null
        private var originParams: Map<String, String>? = null
        private var manifestParams: Map<String, String>? = null
        private var overlayAvails: OverlayAvails? = null
        private var availSuppression: AvailSuppression? = null
        private var adSignaling = false
        private var reportingMode: ReportingMode? = null
        fun setLogMode(mode: LogMode) = apply { logMode = mode }
        fun setUserAgent(agent: String) = apply { userAgent = agent }
        fun setPlayerParams(params: Map<String, String>) = apply { playerParams = params }
        fun setOriginParams(params: Map<String, String>) = apply { originParams = params }
        fun setManifestParams(params: Map<String, String>) = apply { manifestParams = params }
        fun setOverlayAvails(avails: OverlayAvails) = apply { overlayAvails = avails }
        fun setAvailSuppression(suppression: AvailSuppression) = apply { availSuppression = suppression }
        fun setAdSignaling(on: Boolean) = apply { adSignaling = on }
        fun setReportingMode(mode: ReportingMode) = apply { reportingMode = mode }
        fun build() = MediaTailorSessionConfiguration(logMode, userAgent, playerParams, originParams, manifestParams,
            overlayAvails, availSuppression, adSignaling, reportingMode)
    }
}

class MediaTailorAdsPlayerBuilder : PlayerBuilder() {
    var sessionConfiguration: MediaTailorSessionConfiguration? = null; private set
    var sessionUrl: String? = null; private set
    var adConfiguration: Any? = null; private set
    var customData: Any? = null; private set
    var isVod = true; private set
    private var context: Context? = null
    /** The content's stream URL. */
    fun setSourceKey(url: String) = apply { setMediaUrl(url) }
    fun setAdConfiguration(config: Any) = apply { adConfiguration = config }
    /** Whether playback starts again at the stream's end. */
    fun setAutoplay(repeat: Boolean) = apply { setRepeatPlayback(repeat) }
    /** The DRM licence URL. */
    fun setAdTag(url: String) = apply { setDrmLicenseUrl(url) }
    /** The preferred subtitle language. */
    fun setAdUrl(language: String) = apply { setPreferredSubtitleLanguage(language) }
    /** The preferred audio language. */
    fun setCustomData(language: player.AudioLanguage) = apply { setPreferredAudioLanguage(language) }
    /** The preferred MIME types. */
    fun setKeys(types: Array<String>) = apply { setPreferredMimeTypes(types) }
    /** The MediaTailor session URL. */
    fun setAdParameters(url: String) = apply { sessionUrl = url }
    fun setSessionConfiguration(configuration: MediaTailorSessionConfiguration) = apply { sessionConfiguration = configuration }
    fun initialize(context: Context, isVod: Boolean) { this.context = context; this.isVod = isVod }

    fun build(): AdComposedPlayer = AdBreakPlayer(build(requireNotNull(context) { "initialize first" }))
}
