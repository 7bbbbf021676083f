/*
 * Records the text length and selection bounds; atEnd marks a selection starting at the end.
 */
package com.welveza.core4.extensions

data class SelectionState(val length: Int, val selStart: Int, val selEnd: Int) {
	val atEnd: Boolean = selStart == length
}
