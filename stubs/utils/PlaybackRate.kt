// Stand-in for the vstb7 SDK's playback rate helper (the SDK runtime is not here): rates outside 0.5..2 are
// clamped, and a rate is kept to two decimals.
package utils

import kotlin.math.roundToInt

fun normalizePlaybackRate(rate: Float): Float = (rate.coerceIn(0.5f, 2f) * 100).roundToInt() / 100f
