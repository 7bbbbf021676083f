/*
 * Defines the shared contract for list items: a view-type id, an identity check, a content check,
 * and a testEquality hook that implementations can make looser than equals. The companion's assert
 * compares an actual list against expected items through testEquality and throws AssertionError on
 * the first differing item or on a size difference. The nullable-list testEquality extension
 * applies the same item check to whole lists.
 */
package com.welveza.core4.viewmodelitem.model

import androidx.annotation.IdRes
import androidx.annotation.VisibleForTesting
import kotlin.math.min

interface ViewModelItem {

    @get:IdRes val itemViewType : Int
    /**
     * Two items count as the same whenever their itemViewType matches, whatever their content;
     * only areContentsTheSame then tells them apart.
     */
    fun areItemsTheSame(other : ViewModelItem): Boolean = this === other || this.itemViewType == other.itemViewType
    fun areContentsTheSame(other : ViewModelItem): Boolean = this.equals(other)
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    fun testEquality(other: Any?): Boolean = this.equals(other)

    companion object {
        // Positions are checked only up to the shorter list, so a differing item is always
        // reported before a size mismatch. For example, expected [a, b] with actual [a] passes the
        // loop and fails on size.
        fun assert(actual: List<ViewModelItem>, vararg expected: ViewModelItem) {
            for (i in 0 until min(actual.size, expected.size)) {
                if (!expected[i].testEquality(actual[i])) {
                    throw AssertionError(
                            "\nItems at $i differ...\n\texpected: ${expected[i]}\n\tactual:   ${actual[i]})"
                    )
                }
            }
            if (expected.size != actual.size) {
                throw AssertionError("Number of expected vs actual VM items differ\n\n" +
                        "Expected content (${expected.size}):\n\t" +
                        (if (expected.isEmpty()) "[NOTHING]" else expected.joinToString()) +
                        "\nActual content (${actual.size}):\n\t" +
                        (if (actual.isNotEmpty()) actual.joinToString() else "[NOTHING]") +
                        "\n")
            }
        }

        // A null list matches only another null list, so null and an empty list differ.
        fun List<ViewModelItem>?.testEquality(other: List<ViewModelItem>?): Boolean {
            if (this == null) return other == null
            if (other == null || this.size != other.size) return false
            for (i in this.indices) {
                if (!this[i].testEquality(other[i])) return false
            }
            return true
        }
    }
}
