// Stand-in for the vstb7 SDK's ad-composed player (the SDK runtime is not here): a player whose content is
// interleaved with ad breaks. AdBreakPlayer plays no ad media: when the content reaches a break it pauses the
// content for the break's duration, reports the break and its ads to its listeners, and resumes; skipAd and
// discardAdBreak end them early. Its breaks come from a VMAP document (read with the project's VMAP parser) or
// are none (server-side ads stitched into the stream).
package ads

import android.os.Handler
import android.os.Looper
import com.brightcove.iabparser.vmap.VMAP
import com.ixletor.vstb7.player.ad.AdBreakInfo
import cuepoint.AdCuePoint
import errors.Error
import errors.createError
import media.AdPosition
import media.PlayerState
import player.AdPlayer
import player.ForwardingPlayer
import java.net.URL
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

enum class AdUiVisibility { NONE, AD_ATTRIBUTION, AD_ATTRIBUTION_AND_COUNTDOWN }

/** An ad break on the content's timeline. */
data class AdBreak(
    override val id: String?,
    override val startTimeOffsetMs: Double,
    override val durationMs: Double,
    val adCount: Int,
    override val isSkippable: Boolean? = false,
    override val skipOffsetMs: Double? = null,
    override val title: String? = null,
) : AdCuePoint

/** Told of ad breaks and ads as they start and end, and of ads that fail. */
interface AdListener {
    fun onAdEvent(event: String, adBreak: AdBreakInfo?)
    fun onAdError(error: Error) {}
}

interface AdComposedPlayer : AdPlayer {
    val cuePoints: List<AdCuePoint>
    fun addAdListener(listener: AdListener)
    fun removeAdListener(listener: AdListener)
    fun skipAd()
    fun discardAdBreak()
    fun adSessionId(): String?
    fun adBreakInfo(): AdBreakInfo?
}

open class AdBreakPlayer(content: AdPlayer, private val vmapUrl: String? = null) : ForwardingPlayer(content), AdComposedPlayer {
    private val main = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<AdListener>()
    private val breaks = CopyOnWriteArrayList<AdBreak>()
    private val played = mutableSetOf<AdBreak>()
    private val session = UUID.randomUUID().toString()
    private var current: AdBreak? = null
    private var adIndex = 0
    private val end = Runnable { endBreak() }
    private val watch = object : Runnable {
        override fun run() {
            if (inner.state() != PlayerState.STARTED || current != null) return
            val at = inner.currentTimeInWindowMs()
            breaks.firstOrNull { it !in played && it.startTimeOffsetMs <= at }?.let { startBreak(it) } ?: main.postDelayed(this, 250)
        }
    }

    init {
        inner.addStateListener { state, _, _ -> if (state == PlayerState.STARTED) { main.removeCallbacks(watch); main.post(watch) } }
    }

    override val cuePoints: List<AdCuePoint> get() = breaks.toList()
    override fun addAdListener(listener: AdListener) { listeners += listener }
    override fun removeAdListener(listener: AdListener) { listeners -= listener }
    override fun adSessionId() = session
    override fun isAdPlaying() = current != null

    override fun adBreakInfo(): AdBreakInfo? = current?.let { b ->
        AdBreakInfo(b.id ?: "", when {
            b.startTimeOffsetMs <= 0 -> AdPosition.PRE_ROLL
            inner.currentWindowDurationMs() > 0 && b.startTimeOffsetMs >= inner.currentWindowDurationMs() -> AdPosition.POST_ROLL
            else -> AdPosition.MID_ROLL
        }, adIndex + 1, b.startTimeOffsetMs, b.durationMs, b.durationMs, b.adCount, breaks.indexOf(b))
    }

    /** Adds breaks that a server or the app names. */
    fun addBreaks(found: List<AdBreak>) { breaks += found }

    private var playRequested = false
    private var vmapRead = false

    /** Loads (with the VMAP document's breaks first) and plays. */
    override fun play() {
        if (inner.state() != PlayerState.IDLE || vmapRead) return inner.play()
        playRequested = true
        load()
    }

    /** Reads the VMAP document's breaks before the content loads. */
    override fun load() {
        val url = vmapUrl
        if (url.isNullOrBlank() || vmapRead) return inner.load()
        vmapRead = true
        Thread {
            val read = runCatching { URL(url).readText().let { VMAP(it).apply { parse() } } }
            main.post {
                read.onSuccess { vmap ->
                    breaks += vmap.adBreakList.map { b ->
                        AdBreak(b.breakId, b.timeOffsetAsPosition.toDouble(), b.duration.toDouble(),
                            b.adSource?.vastAdData?.vast?.adList?.size ?: b.creativeInfoList.size)
                    }
                    emit("AD_BREAKS_LOADED", null)
                }.onFailure { e -> createError(4001, "ad tag $url: ${e.message}").let { err -> listeners.forEach { it.onAdError(err) } } }
                if (playRequested) inner.play() else inner.load()
            }
        }.start()
    }

    private fun emit(event: String, info: AdBreakInfo?) = listeners.forEach { it.onAdEvent(event, info) }

    private fun startBreak(b: AdBreak) {
        current = b; adIndex = 0; played += b
        inner.pause()
        emit("AD_BREAK_STARTED", adBreakInfo())
        emit("AD_STARTED", adBreakInfo())
        main.postDelayed(end, b.durationMs.toLong())
    }

    private fun endBreak() {
        val info = adBreakInfo() ?: return
        main.removeCallbacks(end)
        emit("AD_COMPLETED", info)
        emit("AD_BREAK_ENDED", info)
        current = null
        inner.play()
    }

    override fun skipAd() {
        val b = current ?: return
        if (b.isSkippable == true) { emit("AD_SKIPPED", adBreakInfo()); endBreak() }
    }

    override fun discardAdBreak() { if (current != null) endBreak() }
}
