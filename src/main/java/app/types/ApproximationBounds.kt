/*
 * Immutable covariant pair of a lower and an upper bound.
 */
package app.types

data class ApproximationBounds<out T>(val lower: T, val upper: T)
