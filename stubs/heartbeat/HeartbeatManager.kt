// Stand-in for the vstb7 SDK's heartbeat manager (the SDK runtime is not here; its stream concurrency server
// can't be had): while the player plays, beats at an interval with the stream token, recording each beat's
// position and mode; the app renews the token and switches multi-stream mode.
package heartbeat

import android.os.Handler
import android.os.Looper
import media.PlayerState
import player.AdPlayer

class HeartbeatManager(private val player: AdPlayer, token: String, private val intervalMs: Long = 30_000) {
    data class Beat(val token: String, val positionMs: Long, val multiStream: Boolean)

    private val main = Handler(Looper.getMainLooper())
    var token = token; private set
    var multiStreamMode = false; private set
    val beats = mutableListOf<Beat>()
    private val beat = object : Runnable {
        override fun run() {
            if (player.state() != PlayerState.STARTED) return
            beats += Beat(token, player.currentTimeInWindowMs(), multiStreamMode)
            main.postDelayed(this, intervalMs)
        }
    }

    init {
        player.addStateListener { state, _, _ -> main.removeCallbacks(beat); if (state == PlayerState.STARTED) main.post(beat) }
    }

    fun updateToken(newToken: String) { token = newToken }
    fun setMultiStreamMode(multiStream: Boolean) { multiStreamMode = multiStream }
}
