/*
 * Polls an ExoPlayer every 100 ms on a Handler, reports a position one period ahead to a single
 * IListener, and calls onSeek when that position leaves the window it expected. init binds the
 * player and listener and starts a self-reposting runnable. destroy removes that runnable.
 * expectedPosition and lastPoll carry state between polls. forcePollPlayerPosition runs an extra
 * poll out of turn.
 */
package tv.zenmetor.smartlib.player

import U1.V_2
import android.os.Handler
import android.os.Looper
import androidx.media3.exoplayer.ExoPlayer
import tv.zenmetor.smartlib.engine.manager.LoggerManager

class Media3StateManager {
    companion object {
        /**
         * Created once with the companion; the getter is synchronized.
         */
        @get:Synchronized
        val instance = Media3StateManager()

        /**
         * Milliseconds between polls; it is also the look-ahead added to each reported position
         * and half of the seek tolerance.
         */
        const val kPollingPeriod = 100
        const val TAG = "BpkStateManager"
    }

    interface IListener {
        fun onUpdatePlayerPosition(player: ExoPlayer, currentPosition: Long)
        fun onSeek(
            player: ExoPlayer,
            expectedPosition: Long,
            currentPosition: Long
        )
    }

    private var player: ExoPlayer? = null
    private var period: V_2.b_2? = null
    private var listener: IListener? = null
    private var handler: Handler? = null
    private var pollingRunnable: Runnable? = null
    private var playerPosition: Long = 0
    private var expectedPosition: Long = 0
    private var lastPoll: Long = 0

    /**
     * When W0() is true and the timeline is not empty, a set window start makes the result
     * absolute. Otherwise the period value at l0() is subtracted, which is skipped while period is
     * still null before init.
     */
    private val _playerPosition: Long
        get() {
            val p = player ?: return 0
            var position: Long = p.t()
            if (p.W0()) {
                val timeline = p.W()
                if (!timeline.u()) {
                    val window = timeline.r(p.E0(), V_2.d_2())
                    // when the window start time is set, the position is absolute
                    if (window.f != -9223372036854775807L) {
                        return window.f + p.t()
                    }
                    period?.also { position -= timeline.j(p.l0(), it).p() }
                }
            }
            return position
        }


    fun init(player: ExoPlayer, listener: IListener?) {
        this.player = player
        period = V_2.b_2()
        this.listener = listener
        // Seeds the seek check so the first poll is compared with the position at init time.
        expectedPosition = _playerPosition
        lastPoll = 0
        player?.also {
            val looper = it.Y0() ?: Looper.getMainLooper()

            val pollingHandler = Handler(looper)
            // Removes the runnable left by an earlier init so a repeated init does not leave the
            // previous loop running.
            pollingRunnable?.also { old -> handler?.removeCallbacks(old) }
            handler = pollingHandler

            pollingRunnable = object : Runnable {
                override fun run() {
                    pollPlayer()
                    // Reposts even after a poll that threw, until destroy or a new init removes
                    // it.
                    pollingHandler.postDelayed(this, kPollingPeriod.toLong())
                }
            }
            listener?.onUpdatePlayerPosition(it, expectedPosition)
            // The first poll runs synchronously on the calling thread, not on the handler's
            // looper.
            pollingRunnable?.run()
        }
    }

    fun destroy() {
        player?.also { player ->
            LoggerManager.instance.printDebugLogs(TAG, "Destroying player state manager")
            pollingRunnable?.also {
                handler?.removeCallbacks(it)
                pollingRunnable = null
            }
            this.player = null
            listener = null
        }
    }

    private fun pollPlayer() {
        synchronized(this) {
            // This returns from pollPlayer itself, so lastPoll is not stamped once destroy has
            // cleared the player.
            this.player ?: return
            try {
                pollPlayerPosition()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        lastPoll = System.currentTimeMillis()
    }

    fun forcePollPlayerPosition() {
        // Puts the expectation where a poll taken now should land. For example, an expectation of
        // 5250 with the last poll 40 ms ago becomes 5190, so an early poll is not taken for a
        // backward seek.
        expectedPosition = expectedPosition - kPollingPeriod + (System.currentTimeMillis() - lastPoll)
        pollPlayer()
    }

    private fun pollPlayerPosition() {
        player?.also { player ->
            listener?.also { listener ->
                playerPosition = _playerPosition
                // Positions of zero or less are reported unchanged. Positive ones get one period
                // added and are capped at getDuration() unless i1() is true or the duration equals
                // the constant also checked in _playerPosition.
                if (playerPosition > 0) {
                    playerPosition = playerPosition + kPollingPeriod
                    if (!player.i1() && player.getDuration() != -9223372036854775807L && playerPosition > player.getDuration()) {
                        playerPosition = player.getDuration()
                    }
                }

                // update position
                listener.onUpdatePlayerPosition(player, playerPosition)

                // check for user seek
                val maxRangeInterval = kPollingPeriod * 2L
                val maxPlayerPosition = expectedPosition + maxRangeInterval
                val minPlayerPosition = expectedPosition - maxRangeInterval
                // Example: an expectation of 5250 gives the window 5050..5450. A reading of 5300
                // passes, while 6000 fires onSeek as a forward seek.
                if (playerPosition < minPlayerPosition || playerPosition > maxPlayerPosition) {
                    // seek has been done
                    listener.onSeek(player, expectedPosition, playerPosition)
                    if (playerPosition < minPlayerPosition) {
                        LoggerManager.instance.printDebugLogs(TAG, "backward seek...beginning : ${expectedPosition}....end : $playerPosition")
                    } else if (playerPosition > maxPlayerPosition) {
                        LoggerManager.instance.printDebugLogs(TAG, "forward seek...beginning : ${expectedPosition}....end : $playerPosition")
                    }
                }

                expectedPosition = playerPosition + kPollingPeriod
            }
        }
    }
}
