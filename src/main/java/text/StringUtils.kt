package text

import android.text.Spanned
import androidx.core.text.HtmlCompat

/**
 * Null-safe string checks and edits shared by the screens and models.
 */
object StringUtils {

    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()

    @JvmStatic
    fun isBlank(text: CharSequence?): Boolean = text.isNullOrBlank()

    @JvmStatic
    fun isNullOrBlank(text: CharSequence?): Boolean = text.isNullOrBlank()

    /**
     * Exact, case-sensitive equality; a null on either side never matches a non-null one.
     */
    @JvmStatic
    fun equals(first: String?, second: String?): Boolean = first == second

    @JvmStatic
    fun isEqual(first: String?, second: String?): Boolean = first == second

    @JvmStatic
    fun matches(first: String?, second: String?): Boolean = first == second

    @JvmStatic
    fun isType(type: String?, expected: String?): Boolean = type == expected

    @JvmStatic
    fun isTypeIgnoringCase(type: String?, expected: String?): Boolean = type.equals(expected, ignoreCase = true)

    @JvmStatic
    fun equalsIgnoreCase(first: String?, second: String?): Boolean = first.equals(second, ignoreCase = true)

    @JvmStatic
    fun endsWith(text: String, suffix: String): Boolean = text.endsWith(suffix)

    @JvmStatic
    fun replaceChar(text: String, oldChar: Char, newChar: Char): String = text.replace(oldChar, newChar)

    @JvmStatic
    fun replaceText(text: String, oldText: String, newText: String): String = text.replace(oldText, newText)

    /**
     * The HTML of an answer or message as styled text, links included.
     */
    @JvmStatic
    fun buildSpannableAnswer(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
