/*
 * InputFilter that drops the characters isAllowed rejects from each edit, and leaves the edit
 * untouched when every character passes. The factory methods build filters from a set of
 * characters or from a pattern that must match one character whole. Spans on styled input are
 * carried over to the shortened text.
 */
package com.welveza.core4.text.input

import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import java.util.regex.Pattern

abstract class CharacterFilter : InputFilter {
    companion object {
        fun createFilter(acceptedCharacters: String): CharacterFilter {
            return object : CharacterFilter() {
                override fun isAllowed(c: Char): Boolean {
                    return acceptedCharacters.contains(c.toString())
                }
            }
        }

        fun createFilter(legal: Pattern): CharacterFilter {
            return object : CharacterFilter() {
                override fun isAllowed(c: Char): Boolean {
                    // matches() requires the whole one-character string to match, so the pattern
                    // must describe a single character.
                    return legal.matcher(c.toString()).matches()
                }
            }
        }
    }

    /**
     * Returns true if the supplied character is an allowed character.
     */
    abstract fun isAllowed(c: Char): Boolean

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val allowedBuilder = StringBuilder(end - start)

        var valid = true

        // An empty edit (start == end) stays valid and returns null.
        for (i in start..end - 1) {
            val c = source[i]
            if (isAllowed(c)) {
                allowedBuilder.append(c)
            } else {
                valid = false
            }
        }

        if (valid) {
            return null // keep original
        } else {
            if (source is Spanned) {
                val sp = SpannableString(allowedBuilder)
                for (span in source.getSpans(start, end, Any::class.java)) {
                    val st = maxOf(source.getSpanStart(span), start)
                    val en = minOf(source.getSpanEnd(span), end)
                    // Span ends are clamped to the edit range, then mapped by counting the allowed
                    // characters before them. In "a1b" with digits rejected, a span over "1b" (1
                    // to 3) becomes 1 to 2, covering "b".
                    sp.setSpan(span, filteredIndex(source, start, st), filteredIndex(source, start, en), source.getSpanFlags(span))
                }
                return sp
            } else {
                return allowedBuilder
            }
        }
    }

    /** The index in the filtered text of the source character at [index]. */
    private fun filteredIndex(source: CharSequence, start: Int, index: Int) = (start until index).count { isAllowed(source[it]) }
}
