/*
 * Bridges a Media3 ExoPlayer to the engine's PlayerAdapterHandler, turning player, load and
 * metadata callbacks into the base class's notify and set calls. attachPlayerOnSameThread stores
 * the ExoPlayer and hooks a PlayerListener to it. That listener funnels state changes into
 * onPlayerStateChangedEvent, which drives the loading, first-image, stall, pause and resume
 * notifications. Media load events report the first requested and resolved URL, canceled loads and
 * bitrate switches, while Media3StateManager, set up on the first ready state, calls back with
 * seeks and positions. Per-session flags live in fields that initSessionPlayerObjects resets and
 * the overridden getters return.
 */
package tv.zenmetor.smartlib.player

import U1.V_2

import android.os.Handler
import android.os.Looper

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaLibraryInfo
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener

import com.hippo.quickjs.android.JSContext
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue

import java.io.IOException

import tv.zenmetor.smartlib.SmartLib
import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.manager.LoggerManager
import tv.zenmetor.smartlib.engine.player.PlayerAdapterHandler
import tv.zenmetor.smartlib.plugins.diversity.DiversityOptions

class Media3Adapter : PlayerAdapterHandler(), Media3StateManager.IListener, MediaSourceEventListener {
    companion object {
        private val TAG: String = "BpkMedia3Adapter"
    }

    private val name: String = "Media3"
    private var volume = 0.0
    private var bitrate = 0
    private var position = 0.0
    private var duration = 0.0

    private val period = V_2.b_2()

    private var player: ExoPlayer? = null
    private var playerListener: PlayerListener? = null

    /**
     * The last playback state handled; it starts as STATE_IDLE, so the first ready state is
     * recognized as the start of the session.
     */
    private var previousPlaybackState = 0;
    private var previousPlayWhenReady = false
    /**
     * Flips once per session, at the first ready state, and gates both checkPlaybackState and the
     * first-ready branch of onPlayerReadyState.
     */
    private var started = false
    /**
     * Ensures that notifyLoading fires only once per session.
     */
    private var loading = false

    /**
     * Each of these flags lets only the first matching load event of a session be reported.
     */
    private var redirectedURLReceived = false
    private var requestedURLReceived = false

    /**
     * Receives the Media3 metadata that PlayerListener.onMetadata forwards.
     */
    private val eventListener: Media3EventListener = Media3EventListener(this)

    /**
     * Rejects anything that is not an ExoPlayer before the base class sees it, returning false
     * without attaching.
     */
    override fun attachPlayer(adapter: JSObject, player: Any, listener: Any?): Boolean {
        if (!checkPlayer(player, listener)) {
            return false
        }
        super.attachPlayer(adapter, player, listener)
        return true
    }

    /**
     * The singleton state manager set up in onPlayerReadyState is torn down before the base class
     * detaches.
     */
    override fun detachPlayer() {
        Media3StateManager.getInstance().destroy()
        super.detachPlayer()
    }

    /**
     * Resets per-session state: a bitrate of -1 marks that no usable format has been seen yet, and
     * previousPlaybackState set to IDLE re-arms the first-ready branch.
     */
    override fun initSessionPlayerObjects() {
        loading = false
        started = false
        requestedURLReceived = false
        redirectedURLReceived = false
        bitrate = -1
        position = 0.0
        duration = 0.0
        previousPlayWhenReady = false
        previousPlaybackState = Player.STATE_IDLE
    }

    override fun releaseSessionPlayerObjects() {
        Media3StateManager.getInstance().destroy()
    }

    override fun getName(): String {
        return name;
    }

    override fun getDuration(): Double {
        return duration
    }

    override fun getPosition(): Double {
        return position
    }

    override fun getVolume(): Double {
        return volume
    }

    override fun getBitrate(): Int {
        return bitrate
    }

    override fun checkPlayer(player: Any, listener: Any?): Boolean {
        return player is ExoPlayer
    }

    override fun attachPlayerOnSameThread(player: Any, listener: Any?) {
        super.attachPlayerOnSameThread(player, listener)
        // attachPlayer passes a player to the base class only after checkPlayer accepted it as an
        // ExoPlayer.
        this.player = player as ExoPlayer
        playerListener = PlayerListener()
        this.player?.let {player ->
            playerListener?.let { playerListener ->
                player.v0(playerListener)
                // Seeds the stored volume from the player, so getVolume is meaningful before any
                // onVolumeChanged arrives.
                setVolume(player.getVolume().toDouble())
            }
        }
    }

    override fun detachPlayerOnSameThread() {
        // Unhooks the listener before both references are cleared.
        player?.let { player ->
            playerListener?.let {
                player.z0(it)
            }
        }
        playerListener = null
        player = null
        super.detachPlayerOnSameThread()
    }

    fun setBitrate(bitrate: Int) {
        this.bitrate =  bitrate
    }

    fun setVolume(volume: Double) {
        this.volume = volume
    }

    fun setPosition(position: Double) {
        this.position = position
    }

    fun setDuration(duration: Double) {
        this.duration = duration
    }

    /**
     * Returns 0 when no player is attached or when player.i1() is true, and otherwise the player's
     * duration as a Long.
     */
    private fun getPlayerDuration(): Long {
        val player: Player? = this.player
        if (player == null || player.i1()) {
            return 0
        }
        return player.getDuration()
    }

    /**
     * Until the session has started, replays the player's current state through
     * onPlayerStateChangedEvent, posted to a Handler on player.Y0() or on the main looper when
     * that is null; an IDLE value is only logged.
     */
    override fun checkPlaybackState() {
        if (!started) {
            val player = player ?:  return
            val playerHandler = Handler(player.Y0() ?: Looper.getMainLooper())
            playerHandler.post {
                LoggerManager.getInstance().printDebugLogs(TAG, "# playbackState: " + player.b())
                if (player.b() != Player.STATE_IDLE) {
                    onPlayerStateChangedEvent(player.b())
                }
            }
        }
    }

    /**
     * The first call after IDLE while not started sets up the state manager, captures the duration
     * and sends notifyFirstImage, then returns without pause or resume. Later calls map READY to a
     * stall end and BUFFERING to a stall start, and always follow with resume or pause.
     */
    private fun onPlayerReadyState() {
        val player = player ?: return
        // For example, a fresh session going from IDLE to READY takes this branch, while a later
        // READY, with started already true, skips it.
        if (!started && previousPlaybackState == Player.STATE_IDLE) {
            Media3StateManager.getInstance().init(player, this)
            setDuration(getPlayerDuration().toDouble())
            notifyFirstImage()
            previousPlaybackState = Player.STATE_READY
            previousPlayWhenReady = true
            started = true
            return
        }
        val playWhenReady = player.q()
        val playbackState = player.b()
        when (playbackState) {
            Player.STATE_READY -> {
                // A ready state clears any earlier error status set by the load or player error
                // handlers.
                setStatusCode(200)
                setPlayerErrorCode("")
                Media3StateManager.getInstance().forcePollPlayerPosition()
                notifyStallEnd(playWhenReady)
            }
            Player.STATE_BUFFERING -> {
                notifyStallStart()
                Media3StateManager.getInstance().forcePollPlayerPosition()
            }
        }

        // Sent on every call, so a playWhenReady flip alone, arriving through
        // onPlayWhenReadyChanged, still yields a resume or a pause.
        if (playWhenReady) {
            notifyResume()
        } else {
            notifyPause()
        }
        previousPlaybackState = playbackState
        previousPlayWhenReady = playWhenReady
    }

    /**
     * Dispatches one playback state. A BUFFERING that arrives before the session has started only
     * triggers the one-time loading notification, while after the start it also runs the stall
     * logic in onPlayerReadyState.
     */
    fun onPlayerStateChangedEvent(playbackState: Int) {
        LoggerManager.getInstance().printDebugLogs(TAG, "Media3 state : " + playbackState)
        when (playbackState) {
            Player.STATE_IDLE -> {
                LoggerManager.getInstance().printDebugLogs(TAG, "Media3 is idling")
                // IDLE is reported as a close.
                notifyClose()
                ;
            }
            Player.STATE_BUFFERING -> {
                LoggerManager.getInstance().printDebugLogs(TAG, "Media3 is buffering")
                if (started) {
                    onPlayerReadyState()
                }
                if (!loading) {
                    loading = true
                    LoggerManager.getInstance().printDebugLogs(TAG, "Media3 is loading ")
                    notifyLoading()
                }
            }
            Player.STATE_READY -> {
                LoggerManager.getInstance().printDebugLogs(TAG, "Media3 is ready")
                onPlayerReadyState()
            }
            // STATE_ENDED is only logged.
            Player.STATE_ENDED -> {
                LoggerManager.getInstance().printDebugLogs(TAG, "Media3 reached end of content")
            }
            else -> {
                LoggerManager.getInstance().printErrorLogs(TAG, "ERROR : unknown playback state : " + playbackState)
            }
        }
    }

    override fun onUpstreamDiscarded(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId, mediaLoadData: MediaLoadData) {
    }

    /**
     * Records the first load's URL as report.requestedURL, once per session and only while
     * analytics is initialized. While analytics is not initialized the flag stays false, so a
     * later load can still be reported.
     */
    override fun onLoadStarted(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
        if (SmartLib.getInstance().isAnalyticsInitialized() && !requestedURLReceived) {
            requestedURLReceived = true
            val uri = loadEventInfo.c
            LoggerManager.getInstance().printDebugLogs(TAG, "Requested URL: " + uri)
            setCustomParameter("report.requestedURL", uri.toString())
        }
    }

    /**
     * Applies the same once-per-session rule to report.redirectedURL, taken from the first
     * completed load.
     */
    override fun onLoadCompleted(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
        if (SmartLib.getInstance().isAnalyticsInitialized() && !redirectedURLReceived) {
            redirectedURLReceived = true
            val uri = loadEventInfo.c
            LoggerManager.getInstance().printDebugLogs(TAG, "Resolved redirected URL: " + uri)
            setCustomParameter("report.redirectedURL", uri.toString())
        }
    }

    override fun onLoadCanceled(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {

    }

    override fun onLoadError(
        windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {
        // Only canceled loads are reported, with status 3003; any other load error resets the
        // status to 200 and the error code to empty.
        if (wasCanceled) {
            setStatusCode(3003)
            // Error code is the exception class name without the "Error"/"Exception" parts
            val statusMsg = error.javaClass.simpleName.replace(Regex("Error"), "").replace(Regex("Exception"), "")
            setPlayerErrorCode(statusMsg)
            notifyPlayerError(3003, statusMsg)
        } else {
            setStatusCode(200)
            setPlayerErrorCode("")
        }
    }

    override fun onDownstreamFormatChanged(
        windowIndex: Int,
        mediaPeriodId: MediaSource.MediaPeriodId?,
        mediaLoadData: MediaLoadData
    ) {
        // The bitrate is taken only from video or default tracks, or when mediaLoadData.e equals
        // the test marker string.
        if (mediaLoadData.b == C.TRACK_TYPE_VIDEO || mediaLoadData.b == C.TRACK_TYPE_DEFAULT || (mediaLoadData.e as String?) == "BpkTestTrackSelectionData") {
            mediaLoadData.c?.let {
                if (it.j != Format.NO_VALUE) {
                    // Integer division truncates, so 2_500_999 becomes 2500; NO_VALUE entries are
                    // skipped, and the bitrate keeps its last value.
                    setBitrate(it.j / 1000)
                    notifyLayerSwitch(getBitrate())
                }
            }
        }
    }

    /**
     * A callback from Media3StateManager, which received this adapter as its listener in
     * onPlayerReadyState.
     */
    override fun onSeek(player: ExoPlayer, expectedPosition: Long, currentPosition: Long) {
        notifySeek(expectedPosition, currentPosition)
    }

    override fun onUpdatePlayerPosition(player: ExoPlayer, currentPosition: Long) {
        // The position is stored as a Double of the reported Long and is what getPosition returns.
        setPosition(currentPosition.toDouble())
    }

    /**
     * Advertises ad tracking support to the script side as an object with adTracking set to true.
     */
    override fun getCapabilities(): JSValue {
        val context: JSContext = CoreEngine.getInstance().jsContext
        var capabilities = context.createJSObject()
        capabilities.setProperty("adTracking", context.createJSBoolean(true))
        return capabilities
    }

    override fun initDiversitySession(options: DiversityOptions): Any? {
        LoggerManager.getInstance().printErrorLogs(TAG, "initDiversitySession " + options)
        // Loads the diversity plugin by class name and passes it the attached player, which is
        // null if none is attached.
        return initDiversityPlugin("tv.zenmetor.diversity.media3.Media3DiversityPlugin", player)
    }

    override fun releaseDiversitySession() {
        LoggerManager.getInstance().printErrorLogs(TAG, "releaseDiversitySession")
    }

    /**
     * Falls back to the fixed string when reading the static MediaLibraryInfo.VERSION field by
     * reflection fails.
     */
    override fun getVersion(): String {
        var version = "1.3.1"
        try {
            val field = MediaLibraryInfo::class.java.getField("VERSION")
            version = field.get(MediaLibraryInfo::class.java) as String
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return version
    }

    /**
     * Registered on the ExoPlayer in attachPlayerOnSameThread and removed in
     * detachPlayerOnSameThread.
     */
    inner class PlayerListener : Player.Listener {
        override fun onPlayWhenReadyChanged( playWhenReady: Boolean, reason: Int) {
            // Re-dispatches the player's current state, because a playWhenReady change alone does
            // not trigger onPlaybackStateChanged.
            player?.let{ onPlayerStateChangedEvent(it.b())}
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            onPlayerStateChangedEvent(playbackState)
        }

        override fun onPlayerError(error: PlaybackException) {
            LoggerManager.getInstance().printErrorLogs(TAG, "On player error : " + error)
            // Player errors use status 3002, distinct from the 3003 used for canceled loads.
            setStatusCode(3002)
            val statusMsg = error.a.toString()
            setPlayerErrorCode(statusMsg)
            notifyPlayerError(3002, statusMsg)
        }

        override fun onVolumeChanged(_volume: Float) {
            // The volume is stored before the notification, so getVolume already returns the new
            // value.
            setVolume(_volume.toDouble())
            notifyVolumeChanged(getVolume())
        }

        override fun onMetadata(metadata: Metadata){
            // Metadata goes to Media3EventListener, which picks out DASH callback events.
            eventListener.onMetadata(metadata)
        }
    }
}
