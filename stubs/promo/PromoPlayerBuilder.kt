// Stand-in for the vstb7 SDK's promo player (the SDK runtime is not here): promos (the app's own segments of
// the content, e.g. a trailer for the next show) on the content's timeline; when the content reaches one, its
// listeners are told it started, and when the content passes its end, that it ended.
package promo

import android.os.Handler
import android.os.Looper
import com.ixletor.vstb7.player.promo.Promo
import media.PlayerState
import player.AdPlayer
import player.ForwardingPlayer
import java.util.concurrent.CopyOnWriteArrayList

data class PromoConfiguration(val promos: List<Promo>)

interface PromoListener {
    fun onPromoStarted(promo: Promo)
    fun onPromoEnded(promo: Promo)
}

class PromoPlayer internal constructor(content: AdPlayer, private val promos: List<Promo>) : ForwardingPlayer(content) {
    private val main = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<PromoListener>()
    private var current: Promo? = null
    private val watch = object : Runnable {
        override fun run() {
            if (inner.state() != PlayerState.STARTED) return
            val at = inner.currentTimeInWindowMs().toDouble()
            val now = promos.firstOrNull { at >= it.startTimeOffsetMs && at < it.endTimeOffsetMs }
            if (now != current) {
                current?.let { p -> listeners.forEach { it.onPromoEnded(p) } }
                now?.let { p -> listeners.forEach { it.onPromoStarted(p) } }
                current = now
            }
            main.postDelayed(this, 250)
        }
    }

    init {
        inner.addStateListener { state, _, _ -> if (state == PlayerState.STARTED) { main.removeCallbacks(watch); main.post(watch) } }
    }

    fun addPromoListener(listener: PromoListener) { listeners += listener }
}

class PromoPlayerBuilder(private val configuration: PromoConfiguration) {
    fun build(player: AdPlayer) = PromoPlayer(player, configuration.promos)
}
