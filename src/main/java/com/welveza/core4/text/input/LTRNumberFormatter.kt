package com.welveza.core4.text.input

import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.text.method.NumberKeyListener
import android.widget.EditText
import com.welveza.core4.extensions.containsFlag
import com.welveza.core4.extensions.weak
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Format numerical user entry in an [EditText] with thousand separators and an optional prefix on the
 * left, and limit input to optional decimal places.
 */
class LTRNumberFormatter private constructor(private val editText: WeakReference<EditText>,
                                             private val prefix: String,
                                             private val maxDP: Int,
                                             private val maxNumber: BigDecimal?,
                                             private val decimalFormatSymbols: DecimalFormatSymbols
                                             ): TextWatcher {

    /**
     * True while setValue writes, so that write is not reformatted.
     */
    private var setting: Boolean = false
    private val decimalFormatters: HashMap<String, DecimalFormat> = hashMapOf()
    /**
     * Taken from the EditText's inputType at construction; false if the reference is already
     * cleared.
     */
    private val canBeSigned: Boolean = editText.get()?.let { it.inputType.containsFlag(InputType.TYPE_NUMBER_FLAG_SIGNED) } ?: false

    // These separator and negative values are based on the symbols for the set locale
    private val decimalSeparator: String = decimalFormatSymbols.decimalSeparator.toString()
    /**
     * The last value accepted by ensureMax, used as the fallback for over-max input.
     */
    private var priorValue: BigDecimal? = null
    private val minusSign: String = decimalFormatSymbols.minusSign.toString()
    /**
     * Matches what sanitise drops; the separator and minus are escaped so they stay literal inside
     * the class.
     */
    private val nonNumericRegex: Regex = Regex(if (canBeSigned) "[^\\p{Nd}\\${decimalSeparator}\\${minusSign}}}]" else "[^\\p{Nd}\\${decimalSeparator}}]")

    /**
     * Called with the parsed value after each change, or null if only the prefix remains
     */
    var onNumberChanged: ((BigDecimal?) -> Unit)? = null

    init {
        log { "init(prefix: \"$prefix\", maxDP: $maxDP, maxNumber: $maxNumber, canBeSigned: $canBeSigned, decimalSeparator: \"$decimalSeparator\", minusSign: \"$minusSign\")" }
    }

    /**
     * Above maxNumber the value reverts to the last accepted one, or to maxNumber if there is
     * none. For example, with a max of 100 and a prior value of 50, entering 500 gives 50. Every
     * call stores its result in priorValue, including reads through value.
     */
    private fun ensureMax(value: BigDecimal, valueIfExceeds: BigDecimal? = priorValue): BigDecimal {
        val out = maxNumber?.let { if (value > it) valueIfExceeds ?: it else value } ?: value
        priorValue = out
        return out
    }

    /**
     * Format this string to a numeric string with thousand separators
     */
    private fun format(text: String): String {
        val sanitised: String = sanitise(text)

        // Special case if it's just the minus sign
        if (sanitised == minusSign) return minusSign + prefix

        // Obtain the raw decimal from the formatted string
        val decimal: BigDecimal = parse(sanitised)

        // Build the formatter using the number of decimal places found in the entry (or zero if no decimal found)
        val separatorIdx: Int = sanitised.indexOf(decimalSeparator)
        val decimalFormatter: DecimalFormat = if (separatorIdx >= 0) {
            // Decimal places follow what was typed, capped at maxDP, and RoundingMode.DOWN drops
            // the rest. With maxDP 2, "1234.567" becomes "1,234.56", and typed trailing zeros
            // stay.
            formatter((sanitised.length - separatorIdx - 1).coerceIn(0, maxDP), true)
        } else formatter(0)

        return decimalFormatter.format(decimal)
    }

    /**
     * Create a formatter for the specified number of [decimalPlaces], optionally without the [prefix]
     */
    private fun formatter(decimalPlaces: Int, hasDecimalSeparator: Boolean = decimalPlaces > 0, incPrefix: Boolean = true): DecimalFormat {
        val pfx: String = if (incPrefix && prefix.length > 0) "'$prefix'" else ""
        // With prefix "$", maxDP 2 and three decimals typed, this gives "'$'#,##0.00". The quotes
        // make the prefix literal text. With no places but a separator, the pattern ends in '.',
        // which keeps the separator shown, so "12." survives while typing.
        val pattern: String = if (decimalPlaces <= 0 && !hasDecimalSeparator) pfx + CORE_PATTERN else "$pfx$CORE_PATTERN$US_DECIMAL_SEPARATOR".let { it.padEnd(it.length + minOf(maxDP, decimalPlaces), '0') }
        log { "formatter(decimalPlaces: $decimalPlaces, hasDecimalSeparator: $hasDecimalSeparator, incPrefix: $incPrefix) = $pattern" }
        return decimalFormatters[pattern] ?: DecimalFormat(pattern, decimalFormatSymbols).also {
            it.roundingMode = RoundingMode.DOWN // Default is HALF_EVEN, however we want to truncate and not round
            // Makes parse return a BigDecimal, which the cast in parse relies on.
            it.isParseBigDecimal = true
            decimalFormatters[pattern] = it
        }
    }

    /**
     * Parse a formatted string into a [BigDecimal]
     */
    private fun parse(str: String): BigDecimal {
        val sanitised: String = sanitise(str)

        // Special case
        if (sanitised == decimalSeparator) return BigDecimal.ZERO

        return try {
            val decimalSeparatorIdx: Int = sanitised.indexOf(decimalSeparator)

            val decimalFormatter: DecimalFormat = if (decimalSeparatorIdx >= 0) {
                val decimalLength: Int = sanitised.length - decimalSeparatorIdx - 1
                val decimalPlaces: Int = decimalLength.coerceIn(0, maxDP)
                formatter(decimalPlaces, true, incPrefix = false)
            } else formatter(0, incPrefix = false)

            (decimalFormatter.parse(sanitised) as BigDecimal).let { ensureMax(it) }
        } catch (ex: Exception) { BigDecimal.ZERO }
    }

    /**
     * Remove any characters that are not numbers, decimal or negative
     */
    private fun sanitise(text: String): String {
        return nonNumericRegex.replace(text, "")
    }

    /**
     * Update the rendered text with the sanitised [editable] text
     */
    override fun afterTextChanged(editable: Editable) {
        val view = editText.get() ?: return
        if (setting) return

        val value = editable.toString()
        val length = value.length
        // selectionStart and selectionEnd are -1 when there is no selection, so both are clamped
        // into the text.
        val selection = view.selectionStart.coerceIn(minimumValue = 0, maximumValue =  length)
        val selectionEnd = view.selectionEnd.coerceIn(minimumValue = 0, maximumValue =  length)
        val isAtEnd = selection == length

        // Detached so the setText below does not re-enter this method; it is reattached once the
        // selection is fixed.
        view.removeTextChangedListener(this)

        // Text no longer than the prefix, e.g. after deleting into it, resets to the prefix alone.
        val prefixOnly = value.length <= prefix.length
        val rawText = if (prefixOnly) prefix else format(value)

        view.setText(rawText)

        // Read back rather than using rawText, because setText passes through the field's
        // InputFilters, such as the LengthFilter set in attach.
        val formattedValue = view.text.toString()
        val new = formattedValue.length

        if (isAtEnd) {
            view.setSelection(new, new)
        } else {
            // Shift the selection by the change in non-numeric characters before it
            val oldBeforeSeln = value.substring(0, selection)
            val newBeforeSelection = formattedValue.substring(0, minOf(new, selection))

            // Moves the caret by the number of non-numeric characters gained or lost before it.
            // For example, "1234" with the caret after "12" becomes "1,234": one more non-numeric
            // character, so the caret moves to 3, after "1,2".
            val oldNonNumericBeforeSelection = oldBeforeSeln.length - oldBeforeSeln.replace(nonNumericRegex, "").length
            val newNonNumericBeforeSelection = newBeforeSelection.length - newBeforeSelection.replace(nonNumericRegex, "").length
            val change = newNonNumericBeforeSelection - oldNonNumericBeforeSelection

            val start = (selection + change).coerceIn(0, new)
            val end = (selectionEnd + change).coerceIn(0, new)

            view.setSelection(start, end)
        }

        log { "\"$value\"->\"$formattedValue\"" }

        view.addTextChangedListener(this)

        // Null when only the prefix is shown; parse here also updates priorValue.
        onNumberChanged?.invoke(
                if (value.length > prefix.length) parse(formattedValue) else null
        )
    }

    /**
     * Not required
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * Not required
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Retrieve the value as a [BigDecimal]
     */
    val value: BigDecimal get() = parse(editText.get()?.text?.toString() ?: "")

    /**
     * Set the [value] for display
     */
    fun setValue(value: BigDecimal?) {
        editText.get()?.also {
            setting = true
            // Passing maxNumber clamps an over-max value to the maximum instead of reverting. The
            // value is shown with exactly maxDP decimals, e.g. 5 as "5.00" for maxDP 2; null shows
            // the prefix alone.
            it.setText(value?.let { v -> formatter(maxDP).format( ensureMax(v, maxNumber) ) } ?: prefix)
            it.setSelection(it.length())
            setting = false
        }
    }

    @Suppress("unused")
    companion object {
        private const val CORE_PATTERN: String = "#,##0"
        private const val US_DECIMAL_SEPARATOR: Char = '.' // Hidden feature of DecimalFormat is that you MUST use . in your decimal pattern, regardless of the Locale in use

        /**
         * Logging hook, currently a no-op
         */
        private fun log(e: Throwable? = null, message: () -> String) {}

        /**
         * Attach as [TextWatcher] to [EditText]
         */
        fun attach(
                editText: EditText,
                prefix: String = "",
                maxNumber: BigDecimal? = null,
                canBeSigned: Boolean = editText.inputType.containsFlag(InputType.TYPE_NUMBER_FLAG_SIGNED),
                maxDP: Int = if (editText.inputType.containsFlag(InputType.TYPE_NUMBER_FLAG_DECIMAL)) 2 else 0,
                locale: Locale = Locale.getDefault(),
                forceFilter: Boolean = true,
                onNumberChanged: ((BigDecimal?) -> Unit)?=null
        ): LTRNumberFormatter {
            // Make sure that the maxDP value isn't negative
            require(maxDP >= 0)

            val symbols = DecimalFormatSymbols.getInstance(locale)

            // DigitsKeyListener.getInstance with a Locale exists only from API 26, so older
            // versions always use DecimalDigitsInputFilter.
            if (forceFilter || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) editText.keyListener = DecimalDigitsInputFilter(locale, symbols, canBeSigned, maxDP > 0)
            else editText.keyListener = DigitsKeyListener.getInstance(locale, canBeSigned, maxDP > 0)

            val formatter = LTRNumberFormatter(editText.weak(), prefix, maxDP, maxNumber, symbols)

            formatter.onNumberChanged = onNumberChanged

            // Set the length filter
            if (maxNumber != null) {
                // The longest allowed text is maxNumber formatted with the prefix and maxDP
                // decimals. For example, "$" and 1000 with maxDP 2 gives "$1,000.00", 9
                // characters.
                val maxLength: Int = formatter.formatter(maxDP, maxDP > 0).format(maxNumber).length
                val innerFilters: Array<InputFilter> = editText.filters ?: arrayOf()
                // Any earlier LengthFilter is replaced; other filters are kept.
                editText.filters = innerFilters.filterNot { it is InputFilter.LengthFilter }.plus(InputFilter.LengthFilter(maxLength)).toTypedArray()

                log { "Updated filters to ${editText.filters} (maxLength: $maxLength)" }
            }

            if (prefix.length > 0) {
                log { "Initialising with prefix" }
                // Shows the prefix from the start; the watcher is only added afterwards.
                formatter.setValue(null)
            }

            editText.addTextChangedListener(formatter)

            return formatter
        }
    }

    class DecimalDigitsInputFilter(
            locale: Locale,
            decimalFormatSymbols: DecimalFormatSymbols,
            private val signed: Boolean,
            private val decimal: Boolean
    ): NumberKeyListener() {

        val signChars: HashSet<Char> = HashSet()
        val decimalPointChars: HashSet<Char> = HashSet()
        val decimalSeparator: String = if (decimal) decimalFormatSymbols.decimalSeparator.toString() else ""
        val decimalIsNonUS: Boolean
        val accepted: CharArray
        val inputMask: Int

        private fun isDecimalPointChar(c: Char): Boolean {
            return decimalPointChars.contains(c)
        }

        private fun isSignChar(c: Char): Boolean {
            return signChars.contains(c)
        }

        init {
            val minus = if (signed) decimalFormatSymbols.minusSign.toString() else ""
            val decimalSep = if (decimal) decimalFormatSymbols.decimalSeparator else ""
            val grouping = decimalFormatSymbols.groupingSeparator

            // All these dashes count as a sign for the position and duplicate checks, though only
            // the locale minus is in accepted.
            signChars.add('-')
            signChars.add('\u2212')
            signChars.add('\u2013') // En dash

            if (grouping != '.') decimalPointChars.add('.')
            decimalPointChars.add(decimalFormatSymbols.decimalSeparator)

            // True only when the locale separator is not '.'.
            decimalIsNonUS = decimalFormatSymbols.decimalSeparator != '.'

            // From API 24, ICU supplies the locale's own digits and minus sign; older versions
            // accept ASCII digits only.
            val digits: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val symbols = android.icu.text.DecimalFormatSymbols.getInstance(locale)
                signChars.add(symbols.minusSign)
                String(symbols.digits)
            } else {
                "0123456789"
            }

            accepted = (digits + grouping + decimalSep + minus).toCharArray()
            log { "accepted characters: " + String(accepted) }

            // Returned by getInputType, which decides the soft keyboard layout.
            var mask = InputType.TYPE_CLASS_NUMBER
            if (decimal) mask = mask or InputType.TYPE_NUMBER_FLAG_DECIMAL
            if (signed) mask = mask or InputType.TYPE_NUMBER_FLAG_SIGNED
            inputMask = mask
        }

        override fun filter(sourceOrig: CharSequence, startOrig: Int, endOrig: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            var replCharCount = 0

            // Replace a US decimal point with the locale's decimal separator
            var source: CharSequence = if (decimal && decimalIsNonUS && sourceOrig.toString() == US_DECIMAL_SEPARATOR.toString()) {
                replCharCount += 1
                decimalSeparator
            } else sourceOrig

            var start = startOrig
            var end = endOrig

            // Use the default implementation to determine what characters it will allow to pass through
            val result: CharSequence? = super.filter(source, start, end, dest, dstart, dend).also {
                log { "filter(source: \"$source\", start: $start, end: $end, dest: \"$dest\", dstart: $dstart, dend: $dend, out: \"$it\")" }
            }

            // If not a decimal or signed number then no need to filter any further
            if (!signed && !decimal) return result

            // We'll be applying some extra filtering here, so we're going to work with only the characters that are allowed through
            // and treat them as if they were the 'original' source the user was trying to insert before the default filter got hold of it
            if (result != null) {
                source = result
                start = 0
                end = result.length
            }

            // Check to see if the destination already has a sign or a decimal point
            val destLen = dest.length

            var signPos = -1
            var decimalPointPos = -1

            // Find the sign and decimal point characters before the portion which is replacing the destination string
            for (i in 0 until dstart) {
                val c = dest[i]

                if (isSignChar(c)) {
                    signPos = i
                } else if (isDecimalPointChar(c)) {
                    decimalPointPos = i
                }
            }

            // Check for a sign or decimal point in the portion of the string after the replacement text
            for (i in dend until destLen) {
                val c = dest[i]
                if (isSignChar(c)) {
                    // Nothing may be inserted in front of an existing sign, so the whole insertion
                    // is rejected.
                    return ""
                } else if (isDecimalPointChar(c)) {
                    decimalPointPos = i
                }
            }

            // We will not be building a new string unless we have to remove a sign or a decimal point from
            // the source string
            var stripped: SpannableStringBuilder? = null

            // Iterate over the source in reverse to avoid issues with multiple signs or
            // decimal points (all but one are removed)
            for (i in end - 1 downTo start) {
                val c = source[i]

                val remove: Boolean = if (isSignChar(c)) {
                    // A sign is only valid once, at the start of the destination field
                    if (i == start && dstart == 0 && signPos < 0) {
                        signPos = i
                        false
                    } else true
                } else if (!isDecimalPointChar(c)) {
                    false
                } else if (decimalPointPos < 0) {
                    // A decimal point is only valid if there isn't one already
                    decimalPointPos = i
                    false
                } else true

                // Are we removing this character?
                if (remove) {
                    // Nothing remains of a single character source
                    if (end == start + 1) return ""

                    // Copied only once a character has to go; indexes here are relative to start.
                    stripped = stripped ?: SpannableStringBuilder(source, start, end)
                    stripped.delete(i - start, i + 1 - start)
                }
            }

            val sourceFiltered: CharSequence? = stripped ?: result

            // Keep the original source unless the decimal point was replaced
            if (sourceFiltered == null) return if (replCharCount == 0) null else source

            return sourceFiltered
        }

        override fun getAcceptedChars(): CharArray {
            return accepted
        }

        override fun getInputType(): Int {
            return inputMask
        }
    }
}
