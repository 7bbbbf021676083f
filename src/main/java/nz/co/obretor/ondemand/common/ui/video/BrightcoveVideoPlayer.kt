/*
 * Wraps a Brightcove video view and turns the events it emits into state the host reads: ad flags,
 * position, the ad timeline, and the caption tracks with their display names. The init block
 * subscribes this object to every type in HANDLED_EVENTS, and processEvent updates fields per
 * type. After each event in STATE_EVENTS, and when a new timeline arrives, it calls
 * listener.notifyChanged. Caption tracks are built on the first didPlay after a source is set and
 * reset on the next didSetSource. Ad cue points come from setAdCuePointsOf, and progress events
 * use them to jump past cue points marked enabled.
 */
package nz.co.obretor.ondemand.common.ui.video

import android.net.Uri
import android.util.Pair
import ad.verification.AdVerificationParser
import com.brightcove.iabparser.vmap.VMAP
import com.brightcove.ima.GoogleIMAComponent
import com.brightcove.player.captioning.BrightcoveCaptionFormat
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventListener
import com.brightcove.player.model.Source
import com.brightcove.player.model.Video
import com.brightcove.player.view.BrightcoveVideoView
import com.brightcove.ssai.SSAIComponent
import com.brightcove.ssai.timeline.Timeline
import com.google.ads.interactivemedia.v3.api.AdsRequest
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.npaw.youbora.lib6.plugin.Plugin
import java.util.Locale
import nz.co.obretor.ondemand.common.AppGlobals
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent

/**
 * The app's wrapper of the Brightcove video view: play/pause, position, the source and its caption tracks
 * (picked by the profile's preferred language), ad state and the ad cue points skipped on seek. Every
 * player event the view emits reaches [processEvent]; [listener] hears analytics and state changes.
 */
class BrightcoveVideoPlayer(val videoView: BrightcoveVideoView, val listener: Listener) : EventListener {

    /** What the player reports to its host. */
    interface Listener {
        /**
         * Called with AdStarted when an ad break starts and AdEnded when it completes.
         */
        fun trackEvent(event: AnalyticsEvent)
        /**
         * Called after any STATE_EVENTS type, on a changed ad timeline, and from
         * updateControllerState.
         */
        fun notifyChanged()
    }

    /**
     * Set from the didSetSource event; null when that event carried no source.
     */
    var source: Source? = null
    /**
     * When set, it is given each new source's URL as the content resource.
     */
    var youboraPlugin: Plugin? = null
    /**
     * After captions are built: "Off" first, then one English display name per entry of captions,
     * so index i here matches captions[i - 1].
     */
    var captionLanguages: MutableList<String> = ArrayList()
    /**
     * One track per distinct lowercased language tag, in the order the video lists them; the first
     * track of each tag wins.
     */
    val captions: ArrayList<Pair<Uri, BrightcoveCaptionFormat>> = ArrayList()
    /**
     * 0 means "Off"; otherwise it is an index into captionLanguages, which is one more than the
     * track's index in captions.
     */
    var selectedCaptionIndex = 0
    /**
     * True from an ad or ad-break start until the break completes or content resumes. While true,
     * progress events neither update the position nor skip cue points.
     */
    var isInAd = false
    /**
     * Unlike isInAd, this turns false on adPaused, so it is false for a paused ad inside a break.
     */
    var isAdPlaying = false
    /**
     * The SSAI ad timeline from the latest adDataReady; it is only replaced by a different,
     * non-null one.
     */
    var timeline: Timeline? = null
    /**
     * Positions of the video's AD cue points, in the order the video lists them, compared directly
     * with the player position in progress.
     */
    var adCuePoints: List<Int>? = null
    /**
     * Parallel to adCuePoints: entry i decides whether cue point i is jumped over.
     */
    var adCuePointEnabled: List<Boolean>? = null

    /** Takes [video]'s ad cue points; no ad break has played yet, so none is skipped on the way. */
    fun setAdCuePointsOf(video: Video) {
        // Only cue points whose type is exactly "AD" are kept; other cue points are dropped.
        adCuePoints = video.cuePoints.filter { it.type == "AD" }.map { it.position }
        // The !! cannot fail here, since the list was assigned on the line above.
        adCuePointEnabled = adCuePoints!!.map { false }
    }
    /**
     * The view's position as last read by updatePosition, without positionOffset.
     */
    var position = 0
    var streamType = StreamType.VIDEO_ON_DEMAND
    /** Whether the controls over the player show; [updateControllerState] tells the listener. */
    var controllerVisible = false
    /**
     * Stored for the host; nothing in this class reads it.
     */
    var controllerDisabled = false
    var fullscreenHandler: FullscreenHandler? = null
    /** Added to the player's position where the seek bar shows it (a live window's start). */
    var positionOffset = 0
    /** A live stream's seekable window, as its progress reports it. */
    var minPosition = 0
    /**
     * The end of the live window; paired with minPosition.
     */
    var maxPosition = 0
    /** The ad tag IMA is asked for at an ad cue point: the host's, or the source's VMAP ad tag. */
    var adTagUrl: String? = null
    /** The IMA plugin: at an ad cue point it asks for the ads requests ([requestAds]) and loads them. */
    val imaComponent = GoogleIMAComponent(videoView, videoView.eventEmitter)
    /** The SSAI plugin: reads the source's VMAP and emits it with adDataReady. */
    val ssaiComponent = SSAIComponent(videoView.context, videoView)

    /** How the player's host says whether it fills the screen. */
    interface FullscreenHandler {
        // Lets the host report its layout; nothing in this class calls it.
        fun isFullscreen(): Boolean
    }

    /**
     * LIVE and DVR both count as live for isLive.
     */
    enum class StreamType { VIDEO_ON_DEMAND, LIVE, DVR }

    /** The source's caption tracks. */
    val captionTracks: List<Pair<Uri, BrightcoveCaptionFormat>>
        get() = captions

    /** While an ad plays the controls can't seek. */
    val isSuspended: Boolean
        get() = isInAd

    init {
        // Only the types listed in HANDLED_EVENTS reach processEvent, so a new branch there also
        // needs its type added to that list.
        for (type in HANDLED_EVENTS) videoView.eventEmitter.on(type, this)
        // Handled by a separate lambda rather than processEvent, because this event expects a
        // response.
        videoView.eventEmitter.on("adsRequestForVideo") { requestAds(it) }
    }

    /**
     * IMA asks for the ads at a cue point: the request list is stored on the event before responding, so
     * whatever handles the response can read it under "adsRequests". The list holds one request, carrying only
     * the ad tag URL.
     */
    fun requestAds(event: Event) {
        val adsRequestList =
            ArrayList<AdsRequest>()
        adsRequestList.add(
            ImaSdkFactory.getInstance()
                .createAdsRequest().apply {
                // The qualified this is needed because, inside apply, a bare adTagUrl would name
                // the request's own property.
                adTagUrl = this@BrightcoveVideoPlayer.adTagUrl
            }
        )
        event
            .properties["adsRequests"] = adsRequestList

        videoView.eventEmitter
            .respond(event)
    }

    fun add(video: Video) = videoView.add(video)

    fun play() = videoView.start()

    fun pause() = videoView.pause()

    /** Plays on from where playback stopped. */
    fun resume() = videoView.start()

    fun isPlaying(): Boolean = videoView.isPlaying

    val duration: Int
        get() = videoView.duration

    /** Reads the view's position into [position] and returns it. */
    fun updatePosition(): Int {
        position = videoView.currentPosition
        return position
    }

    /**
     * Reads the position back straight away, so position reflects the requested target without
     * waiting for a progress event.
     */
    fun seekTo(position: Int) {
        videoView.seekTo(position)
        updatePosition()
    }

    /**
     * True for LIVE and DVR streams.
     */
    fun isLive(): Boolean = streamType != StreamType.VIDEO_ON_DEMAND

    /**
     * The same value as the duration property, in method form.
     */
    fun duration(): Int = duration

    /**
     * Adds the live window's start. For example, a view position of 5000 with positionOffset
     * 120000 gives 125000.
     */
    fun currentPosition(): Int = updatePosition() + positionOffset

    /** The position on the ad timeline: the stream's own, ads included. */
    fun timelinePosition(): Long = updatePosition().toLong()

    /** A skip from the double tap; the player seeks as for a button. */
    fun seekAnimated(position: Int, forward: Boolean) = seekTo(position)

    /**
     * Does not change state itself; it only prompts the listener to re-read it.
     */
    fun updateControllerState() = listener.notifyChanged()

    fun selectCaption(uri: Uri, format: BrightcoveCaptionFormat) {
        videoView.closedCaptioningController.selectCaption(uri, format)
    }

    override fun processEvent(event: Event) {
        val player = this

        // Dispatches on the event type; types with no branch here still reach the STATE_EVENTS
        // check at the end.
        val type = event.type
        val properties = event.properties
        // A local that is the same view as the field, referenced through player.
        val videoView = player.videoView

        when (type) {
            "didSetSource" -> {

                // A missing "source" property yields null rather than a cast error, since the cast
                // is to the nullable type.
                player.source = properties.get("source") as Source?
                player.source?.getStringProperty("vmap")?.let { player.adTagUrl = it }

                // Skipped when no plugin is attached or the source is null.
                player.youboraPlugin?.options?.setContentResource(player.source?.url)
                // Clearing the tracks here lets the next didPlay rebuild them for the new source.
                player.captionLanguages.clear()
                player.captions.clear()
                player.selectedCaptionIndex = 0
            }
            "didPlay" -> {
                // Nothing is built when the view reports no captions for the current video.
                if (videoView.closedCaptioningController.checkIfCaptionsExist(
                        videoView.currentVideo
                    )
                ) {
                    // Tracks are built once per source; later didPlay events, such as after a
                    // pause, keep the existing list and selection.
                    if (player.captions.isEmpty()) {
                        player.captionLanguages.clear()
                        player.captions.clear()
                        player.selectedCaptionIndex = 0
                        // An empty string stands for no preferred language, which leaves captions
                        // off.
                        val preferredLanguage =
                            AppGlobals.getPreferences().getLanguageForCurrentProfile()
                                ?: ""
                        val currentVideo = videoView.currentVideo
                        val captionSources = currentVideo.properties.get("captionSources") as? List<*>
                        if (captionSources != null) {
                            val processedCaptionSources = mutableSetOf<String>()
                            // Stays true until a caption track has been picked for the preferred language
                            var selectionPending = preferredLanguage.isNotEmpty()
                            // With no preferred language, the controller's locale is cleared so no
                            // track is chosen automatically.
                            if (!selectionPending) {
                                videoView.closedCaptioningController.setLocaleCode(null)
                            }

                            // True when the preferred tag's first subtag is "en" in any case, for
                            // example "en-NZ" or "EN".
                            val preferredIsEnglish: Boolean = preferredLanguage.isNotEmpty() &&
                                    preferredLanguage.split("-").firstOrNull()
                                        ?.equals("EN", ignoreCase = true) == true
                            // The selectedCaptionIndex to use if the English fallback is chosen.
                            var captionSourceAdded = -1
                            var foundEnglish: Pair<Uri, BrightcoveCaptionFormat>? = null
                            // filterIsInstance checks only that each entry is a Pair; the type
                            // arguments are not checked at run time.
                            for (captionSource in captionSources.filterIsInstance<Pair<Uri, BrightcoveCaptionFormat>>()) {
                                val languageTag: String =
                                    captionSource.second.language().lowercase(
                                        Locale.ENGLISH
                                    )
                                // A repeated language tag is skipped and does not become a
                                // separate track.
                                if (processedCaptionSources.contains(languageTag)) {
                                    continue
                                }
                                player.captions.add(captionSource)
                                processedCaptionSources.add(languageTag)
                                if (selectionPending && languageTag.equals(preferredLanguage, ignoreCase = true)) {
                                    // Read after the add, so the size is the index in
                                    // captionLanguages, where "Off" sits at 0.
                                    player.selectedCaptionIndex = player.captions.size
                                    val captionSourceUrl = captionSource.first
                                    val captionSourceFormat = captionSource.second
                                    player.selectCaption(captionSourceUrl, captionSourceFormat)
                                    selectionPending = false
                                }
                                // Records only the first English-family track, as a fallback in
                                // case no exact match turns up.
                                if (selectionPending && preferredIsEnglish && foundEnglish == null) {
                                    val languageCode =
                                        languageTag.split("-").firstOrNull()
                                    if (languageCode != null && languageCode.equals(
                                            "en", ignoreCase = true
                                        )
                                    ) {
                                        captionSourceAdded = player.captions.size
                                        foundEnglish = captionSource

                                    }
                                }
                            }
                            // For example, with preferred "en-NZ" and tracks "en-AU" and "mi":
                            // "en-AU" is recorded at index 1 and selected here. Had a later
                            // "en-nz" track existed, it would have matched exactly and this
                            // fallback would be skipped.
                            if (selectionPending && foundEnglish != null) {
                                player.selectedCaptionIndex = captionSourceAdded
                                val captionSourceUrl = foundEnglish.first
                                val captionSourceFormat = foundEnglish.second
                                player.selectCaption(captionSourceUrl, captionSourceFormat)
                            }
                            if (!player.captions.isEmpty()) {
                                val closedCaptionAvailableLanguages =
                                    ArrayList<String>(player.captions.size + 1)
                                // "Off" fills index 0, so the display names line up with
                                // selectedCaptionIndex.
                                closedCaptionAvailableLanguages.add("Off")

                                for (caption in player.captions) {
                                    val sourceLanguage = caption.second.language()
                                    val locale =
                                        sourceLanguage.split("-")

                                    // A bare language, or en-NZ, shows only the language name:
                                    // "en" and "en-NZ" both give "English".
                                    if (locale.size == 1 || (locale.size == 2 && locale[0]
                                            .equals(
                                                "EN", ignoreCase = true
                                            ) && locale[1].equals(
                                            "NZ", ignoreCase = true
                                        ))
                                    ) {
                                        closedCaptionAvailableLanguages.add(
                                            Locale(locale[0]).getDisplayName(
                                                Locale.ENGLISH
                                            )
                                        )
                                    } else if (locale.size == 2) {
                                        // Two subtags give language and country, for example
                                        // "fr-CA" gives "French (Canada)".
                                        closedCaptionAvailableLanguages.add(
                                            Locale(
                                                locale[0],
                                                locale[1]
                                            ).getDisplayName(Locale.ENGLISH)
                                        )
                                    } else {
                                        // Tags with more subtags are parsed as full BCP 47 tags.
                                        closedCaptionAvailableLanguages.add(
                                            Locale.forLanguageTag(sourceLanguage)
                                                .getDisplayName(Locale.ENGLISH)
                                        )
                                    }
                                }

                                player.captionLanguages = closedCaptionAvailableLanguages

                                // Writes the deduplicated track list back over the video's own
                                // caption sources.
                                currentVideo.properties.put(
                                    "captionSources",
                                    player.captions
                                )
                            }
                        }
                    }
                }
            }
            "startAd", "startAdBreak" -> {
                // Marks the ad state only; isAdPlaying waits for adBreakStarted, adStarted or
                // adProgress.
                player.isInAd = true
            }
            "adBreakStarted" -> {
                player.isInAd = true
                player.isAdPlaying = true
                // Keeps the view enabled while the ad plays.
                videoView.isEnabled = true
                player.listener.trackEvent(AnalyticsEvent.AdStarted)
            }
            "adBreakCompleted" -> {
                player.isInAd = false
                player.isAdPlaying = false
                player.listener.trackEvent(AnalyticsEvent.AdEnded)
            }
            "adStarted" -> {
                player.isInAd = true
                player.isAdPlaying = true
                videoView.isEnabled = true
            }
            "adPaused" -> {
                player.isAdPlaying = false
            }
            "adProgress" -> {
                player.isInAd = true
                player.isAdPlaying = true
            }
            "adResumed" -> {
                player.isAdPlaying = true
            }
            "adDataReady" -> {
                // A missing or non-Timeline property is ignored, and an unchanged timeline does
                // not notify the listener.
                val timeline = event.properties["vmapTimeline"] as? Timeline
                if (timeline != null && player.timeline != timeline) {
                    player.timeline = timeline
                    player.listener.notifyChanged()
                }
                // The ads' verification scripts come from the VMAP response, when it holds one.
                val vmap = event
                    .properties["vmapResponse"]
                if (vmap is VMAP) {
                    // Only a parsed VMAP is passed on; any other value is ignored.
                    AdVerificationParser.loadAds(vmap.getVmapXml())
                }
            }
            "didSetVideo" -> {
                player.updatePosition()
            }
            "progress" -> {
                // Cue points are not checked while an ad is in progress, so an ad break is never
                // cut short.
                if (!player.isInAd) {
                    player.updatePosition()
                    // This value is compared with the cue points; it already includes the refresh
                    // made on the line above.
                    val currentTime = player.updatePosition()
                    if (player.adCuePoints != null) {
                        // Only the first cue point at or after the current position is considered;
                        // every path through it ends the loop.
                        for (i in player.adCuePoints!!.indices) {
                            val adTime: Float = player.adCuePoints!![i].toFloat()
                            if (adTime >= currentTime) {
                                // A cue point that is not enabled stops the check; it is neither
                                // skipped nor passed over to look at later ones.
                                if (!player.adCuePointEnabled!![i]) {
                                    break
                                }
                                // For example, with a cue point at 60000 and position 59400, 600 <
                                // 1000, so ads are disabled and playback seeks to 61000.
                                if (adTime - player.updatePosition() < 1000f) {
                                    videoView.playbackController?.setAdsDisabled(true)
                                    player.seekTo(adTime.toInt() + 1000)
                                }
                                break
                            }
                        }
                    }
                }
            }
            "completed" -> {}
            "willResumeContent" -> {
                // Content has resumed, so both ad flags are cleared together.
                player.isInAd = false
                player.isAdPlaying = false
            }
            "setVideoStill" -> {
                // Marks the event as handled, so the default still-image handling does not run and
                // later listeners do not receive it.
                event.preventDefault()
                event.stopPropagation()
            }
        }
        // Runs after the branch for every handled type; didPause and didSeekTo have no branch and
        // only notify.
        if (BrightcoveVideoPlayer.STATE_EVENTS.contains(type)) {
            player.listener.notifyChanged()
        }
    }

    companion object {
        /** Events after which the player's state is reported to the listener. */
        val STATE_EVENTS = setOf("didPlay", "didPause", "didSeekTo", "completed", "adBreakStarted", "adBreakCompleted")

        /**
         * Must list every type processEvent handles, since the init block subscribes only to
         * these.
         */
        private val HANDLED_EVENTS = listOf(
            "didSetSource", "didPlay", "didPause", "didSeekTo", "startAd", "startAdBreak", "adBreakStarted",
            "adBreakCompleted", "adStarted", "adPaused", "adProgress", "adResumed", "adDataReady", "didSetVideo",
            "progress", "completed", "willResumeContent", "setVideoStill"
        )
    }
}
