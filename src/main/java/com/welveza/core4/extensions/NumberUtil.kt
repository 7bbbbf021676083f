@file:JvmName("NumberUtil")

package com.welveza.core4.extensions

import android.content.Context

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor

/** Converts the angle to radians */
fun Number.toRadians() = Math.toRadians(this.toDouble()).toFloat()

/** Converts the angle to degrees */
fun Number.toDegrees() = Math.toDegrees(this.toDouble()).toFloat()

/** Converts dp to px */
fun Int.toPx(context: Context): Int {
	val scale = context.resources.displayMetrics.density
	// toInt truncates, so 3 dp at density 2.625 gives 7.875, then 7 px.
	return (this.toFloat() * scale).toInt()
}

/** Converts px to dp */
fun Int.toDp(context: Context): Float {
	val scale = context.resources.displayMetrics.density
	return (this.toFloat() / scale)
}

const val FLOAT_EPSILON = 0.00000001f

/** Check whether two floats are equal given a delta. Default delta is 0.00000001f */
fun Float.isEqualish(other: Float, delta: Float = FLOAT_EPSILON): Boolean {
	// The comparison is strict, so a difference exactly equal to delta counts as not equal.
	return abs(this - other) < delta
}

/** Compares the two floats, returning 0 if the difference between the two values is within
* the delta, -1 if this value is less than the other and 1 otherwise. Default delta is 0.00000001f */
fun Float.compareToWithDelta(other: Float, delta: Float = FLOAT_EPSILON): Int {
	if (this.isEqualish(other, delta)) {
		return 0
	}

	return if (this < other) -1 else 1
}

/** Checks whether or not the provided integer contains the desired flag(s). Handy when using
* things like the system UI visibility. */
fun Int.containsFlag(flag: Int): Boolean {
	return (this and flag) == flag
}

fun Int.toAlphaFloat(): Float {
	// 128 gives about 0.502, and out-of-range input is clamped, so 300 gives 1f.
	return (this.toFloat()/255f).coerceIn(0f, 1f)
}

fun Float.toAlphaInt(): Int {
	// This truncates rather than rounds, so 0.5f gives 127.
	return (this*255).toInt().coerceIn(0, 255)
}

fun Number.ceil(): Int = when(this) {
	is Int -> this
	is Double -> ceil(this).toInt()
	else -> ceil(this.toDouble()).toInt()
}

fun Number.floor(): Int = when(this) {
	is Int -> this
	is Double -> floor(this).toInt()
	else -> floor(this.toDouble()).toInt()
}

fun Int.isPowerOfTwo(): Boolean {
	// Clearing the lowest set bit leaves zero only when at most one bit is set; 0, with no bit
	// set, is excluded first.
	return this != 0 && (this and this.minus(1)) == 0
}

fun Int.upperPowerOfTwo(): Int {
	// Decrementing first keeps exact powers unchanged: 8 becomes 7, then 0b111, then 8. Likewise 9
	// becomes 8, then 0b1111, then 16. The shifts copy the highest set bit into every lower bit.
	var upper = this
	upper--
	upper = upper or upper.shr(1)
	upper = upper or upper.shr(2)
	upper = upper or upper.shr(4)
	upper = upper or upper.shr(8)
	upper = upper or upper.shr(16)
	upper++
	return upper
}

fun Int.lowerPowerOfTwo(): Int {
	// 9 gives 16, then 8. An exact power is halved, so 8 gives 4.
	return this.upperPowerOfTwo().shr(1)
}
