package nz.co.obretor.ondemand.support.nielsen

import com.nielsen.app.sdk.AppSdk
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.play.model.NielsenAnalyticsBundle
import org.json.JSONObject

/**
 * The app's Nielsen measurement: keeps the playing video's Nielsen analytics bundles (those whose
 * type starts with "nielsen") for the tracking calls that follow, and tells Nielsen's [AppSdk] the
 * video's metadata (its bundle's videoMetadata), the ads that play in it and where it plays.
 */
class NielsenTracker private constructor() {
    var analyticsBundles: List<AnalyticsBundle> = emptyList()

    /** Where the tracked video plays, in whole seconds. */
    var playheadPosition = 0

    var appSdk: AppSdk? = null

    /** The content's metadata, loaded again when the content plays on after an ad. */
    var contentMetadata: JSONObject? = null

    /** Metadata not yet loaded into the SDK. */
    var pendingMetadata: JSONObject? = null

    /** The session's metadata still to load (cleared as the session stops). */
    var session: JSONObject?
        get() = pendingMetadata
        set(value) { pendingMetadata = value }

    /** Takes the Nielsen bundles out of a video's analytics; the video's metadata is loaded when it plays. */
    fun updateAnalytics(bundles: List<AnalyticsBundle>) {
        analyticsBundles = bundles.filter { it.type.startsWith("nielsen") }
        val metadata = analyticsBundles.filterIsInstance<NielsenAnalyticsBundle>().firstOrNull()?.videoMetadata
        contentMetadata = JSONObject(metadata ?: emptyMap<String, String>()).put("type", "content")
        pendingMetadata = contentMetadata
        if (appSdk == null) appSdk = AppSdk(OnDemandApp.instance, JSONObject())
    }

    /** The content plays at [seconds]; metadata still pending is loaded first. */
    fun updatePlayhead(seconds: Int) {
        playheadPosition = seconds
        val sdk = appSdk ?: return
        pendingMetadata?.let { sdk.loadMetadata(it) }
        pendingMetadata = null
        sdk.setPlayheadPosition(seconds.toLong())
    }

    /** An ad of [type] (preroll, midroll, postroll) starts. */
    fun trackAdStart(type: String, adId: String) {
        appSdk?.loadMetadata(JSONObject().put("type", type).put("assetid", adId))
    }

    fun pause() {
        appSdk?.stop()
    }

    /** The content plays on: its metadata is loaded again. */
    fun resume() {
        pendingMetadata = contentMetadata
    }

    fun end() {
        appSdk?.end()
    }

    companion object {
        private val instance = NielsenTracker()

        @JvmStatic
        fun getInstance(): NielsenTracker = instance

        fun instance(): NielsenTracker = instance
    }
}
