package math

import kotlin.math.roundToInt

/** Rounding of float values to the nearest whole number (halves round up, as roundToInt does). */
object FloatMath {
    @JvmStatic
    fun round(value: Float): Int = value.roundToInt()

    @JvmStatic
    fun roundToInt(value: Float): Int = value.roundToInt()
}
