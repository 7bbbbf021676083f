package nz.co.obretor.ondemand.common.analytics

import android.annotation.SuppressLint
import android.content.Context
import com.orhanobut.logger.Logger
import com.segment.analytics.Analytics
import com.segment.analytics.ConnectionFactory
import com.segment.analytics.Properties
import java.net.HttpURLConnection
import java.util.concurrent.atomic.AtomicBoolean
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.AppGlobals
import nz.co.obretor.ondemand.common.model.AnalyticsBundle
import nz.co.obretor.ondemand.common.service.ServiceProvider2
import nz.co.obretor.ondemand.play.model.SegmentAnalyticsBundle

/**
 * The app's gateway to Segment. Pages, links and players hand it [SegmentAnalyticsBundle]s: a
 * "segment-screen" or "segment-page" bundle becomes a Segment screen call under its name, a
 * "segment-track" bundle a track call under its event; the bundle's properties go along.
 *
 * Bundles come in two versions. A v1 bundle names its event by [AnalyticsEvent.action] and keys its
 * properties by [AnalyticsParam.key]; a v2 bundle uses [AnalyticsEvent.analyticsName] for both.
 * Both versions go to the same Segment source.
 *
 * The Segment client is built on first use with the write key of the app's segment config
 * (`ConsumerServiceUnAuth.getSegmentConfig`). The key only comes from the server: the first track
 * call asks for it, and until it has arrived nothing is sent; a disabled config turns tracking off
 * for the rest of the run. When the system property "segment.api.baseUrl" is set (e.g. the stand-in
 * server's "http://127.0.0.1:43123/"), the client reaches Segment's paths (v1/projects/<key>/settings,
 * v1/import) under it instead of Segment's own hosts.
 */
class Segment private constructor() {

    companion object {
        const val API_BASE_URL = "segment.api.baseUrl"

        @JvmStatic
        val instance: Segment by lazy { Segment() }
    }

    /**
     * The Google Analytics tracker that Segment's Google Analytics integration hands over once it
     * is ready; it is given [clientId] so that both report the same client. Held untyped because
     * that integration's classes are not part of this build.
     */
    var tracker: Any? = null

    /**
     * The client id Segment reports under (its anonymous id), or null before the client exists.
     */
    val clientId: String?
        get() = analytics?.analyticsContext?.traits()?.anonymousId()

    /** The Segment client, once built. */
    @Volatile
    var analytics: Analytics? = null
        private set

    @Volatile
    private var writeKey: String? = null

    @Volatile
    private var disabled = false

    private val configRequested = AtomicBoolean(false)

    /**
     * A new v1 track bundle for [event], with an empty property map to fill.
     */
    fun createBundle(event: AnalyticsEvent): SegmentAnalyticsBundle = newTrackBundle(event.action)

    /**
     * A new v2 track bundle for [event], with an empty property map to fill.
     */
    fun createLogBundle(event: AnalyticsEvent): SegmentAnalyticsBundle = newTrackBundle(event.analyticsName)

    /**
     * Sends one bundle. A null bundle, or one whose screen name or event name is empty, sends nothing.
     *
     * @param useV2 whether the bundle is a v2 bundle; it is sent the same way as a v1 bundle
     */
    fun track(context: Context?, bundle: SegmentAnalyticsBundle?, useV2: Boolean) {
        if (bundle == null) return
        val client = client(context) ?: return
        val properties = Properties()
        bundle.properties?.forEach { (key, value) -> properties.putValue(key, value) }
        when (bundle.type) {
            SegmentAnalyticsBundle.TYPE_SEGMENT_SCREEN, SegmentAnalyticsBundle.TYPE_SEGMENT_PAGE -> {
                val name = bundle.name
                if (!name.isNullOrEmpty()) client.screen(name, properties)
            }
            SegmentAnalyticsBundle.TYPE_SEGMENT_TRACK -> {
                if (bundle.event.isNotEmpty()) client.track(bundle.event, properties)
            }
            else -> Logger.d("Segment: %s bundle of type %s not sent", if (useV2) "v2" else "v1", bundle.type)
        }
    }

    /**
     * Sends the screen of a page: the default (screen or page) bundle among [bundles].
     */
    fun track(context: Context?, bundles: List<AnalyticsBundle>?, useV2: Boolean) {
        track(context, SegmentAnalyticsBundle.findDefaultBundle(bundles), useV2)
    }

    /**
     * Sends a player event. The event's bundle is looked up in [analytics] (v1, when [trackV1]) and
     * in [analyticsV2] (v2, when [trackV2]); a list without one sends nothing. A copy of the bundle
     * goes out with the playback values added: the stream type, the seconds watched since the last
     * event, the playhead, [live] and [captionsAvailable] when known, and for a live channel its
     * [channelId] as simulcast name with the seconds watched as simulcast duration.
     */
    fun trackVideoEvent(
        event: AnalyticsEvent,
        streamType: String?,
        live: Boolean?,
        watchedSeconds: Int,
        analytics: List<*>?,
        analyticsV2: List<*>?,
        isLiveChannel: Boolean,
        channelId: String?,
        trackV1: Boolean,
        trackV2: Boolean,
        playheadSeconds: Int?,
        captionsAvailable: Boolean?
    ) {
        val values = LinkedHashMap<AnalyticsParam, String>()
        streamType?.let { values[AnalyticsParam.VideoStreamType] = it }
        values[AnalyticsParam.Duration] = watchedSeconds.toString()
        playheadSeconds?.let { values[AnalyticsParam.CurrentPlayheadSeconds] = it.toString() }
        live?.let { values[AnalyticsParam.UnknownParameter("live")] = it.toString() }
        captionsAvailable?.let { values[AnalyticsParam.CaptionsAvailable] = it.toString() }
        if (isLiveChannel && channelId != null) {
            values[AnalyticsParam.SimulcastName] = channelId
            values[AnalyticsParam.SimulcastDuration] = watchedSeconds.toString()
        }
        val context = OnDemandApp.instance
        if (trackV1) track(context, videoBundle(event.action, analytics, values, false), false)
        if (trackV2) track(context, videoBundle(event.analyticsName, analyticsV2, values, true), true)
    }

    /**
     * Sends an event of the live channel player, whose channel is [contentId]; it has no stream
     * type or playhead to report.
     */
    fun handleAnalyticsEvent(
        event: AnalyticsEvent,
        contentId: String,
        live: Boolean?,
        watchedSeconds: Int,
        parentProperties: List<*>?,
        segmentBundle: List<*>?,
        isLinear: Boolean?
    ) {
        trackVideoEvent(event, null, live, watchedSeconds, parentProperties, segmentBundle,
            true, contentId, true, true, null, isLinear)
    }

    /**
     * Sends a share: the track bundle for [action] ("share", "tweet") among [bundles], with the
     * social [network] and the shared [target] added. Without such a bundle nothing is sent.
     */
    fun trackShare(context: Context?, network: String, action: String, target: String, bundles: List<AnalyticsBundle>?) {
        val found = SegmentAnalyticsBundle.findEventBundle(action, bundles) ?: return
        val bundle = copyOf(found)
        bundle.properties!!["network"] = network
        bundle.properties!!["target"] = target
        track(context, bundle, false)
    }

    private fun newTrackBundle(eventName: String) = SegmentAnalyticsBundle().apply {
        type = SegmentAnalyticsBundle.TYPE_SEGMENT_TRACK
        event = eventName
        properties = HashMap()
    }

    private fun copyOf(bundle: SegmentAnalyticsBundle) = SegmentAnalyticsBundle().apply {
        type = bundle.type
        event = bundle.event
        name = bundle.name
        properties = HashMap(bundle.properties.orEmpty())
    }

    /**
     * A copy of the bundle for [eventName] among [bundles] with [values] added under v1 or v2 keys,
     * so that the playback values never stay on the page's own bundle.
     */
    private fun videoBundle(
        eventName: String,
        bundles: List<*>?,
        values: Map<AnalyticsParam, String>,
        useV2: Boolean
    ): SegmentAnalyticsBundle? {
        if (eventName.isEmpty()) return null
        val found = SegmentAnalyticsBundle.findEventBundle(eventName, bundles?.filterIsInstance<AnalyticsBundle>())
            ?: return null
        val bundle = copyOf(found)
        values.forEach { (param, value) -> bundle.properties!![if (useV2) param.analyticsName else param.key] = value }
        return bundle
    }

    /**
     * The Segment client, built on the first call after the write key is known. Returns null while
     * the key is missing (asking the server for it) or tracking is disabled.
     */
    private fun client(context: Context?): Analytics? {
        analytics?.let { return it }
        if (disabled) return null
        val key = writeKey
        if (key == null) {
            requestConfig()
            return null
        }
        val appContext = context?.applicationContext ?: return null
        synchronized(this) {
            return analytics ?: Analytics.Builder(appContext, key).apply {
                System.getProperty(API_BASE_URL)?.takeIf { it.isNotBlank() }?.let { base ->
                    connectionFactory(object : ConnectionFactory() {
                        override fun openConnection(url: String): HttpURLConnection =
                            super.openConnection(base + url.substringAfter("://").substringAfter('/'))
                    })
                }
            }.build().also { analytics = it }
        }
    }

    /**
     * Fetches the segment config once; after a failure the next track call asks again.
     */
    @SuppressLint("CheckResult")
    private fun requestConfig() {
        if (!configRequested.compareAndSet(false, true)) return
        ServiceProvider2.getBroker().apiServiceUnAuth.getSegmentConfig(AppGlobals.platform)
            .subscribe({ config ->
                val key = config.segmentWriteKey
                if (config.isEnabled && !key.isNullOrEmpty()) {
                    writeKey = key
                } else {
                    disabled = true
                }
            }, { e ->
                configRequested.set(false)
                Logger.e(e, "Segment config not loaded")
            })
    }
}
