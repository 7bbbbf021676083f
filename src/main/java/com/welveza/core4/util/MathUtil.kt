@file:JvmName("MathUtil")

package com.welveza.core4.util

/**
 * Linearly interpolate between [a] and [b] by interpolant [fraction] (clamps [fraction] between 0 and 1)
 */
fun lerp(a: Float, b: Float, fraction: Float): Float {
    val t = fraction.coerceIn(0f..1f)
    // For example, a=10, b=20 and fraction 0.25 give 12.5.
    return (1f - t) * a + t * b
}
