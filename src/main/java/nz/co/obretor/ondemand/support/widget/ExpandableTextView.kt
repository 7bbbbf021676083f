/*
 * Shows text collapsed (up to 140 characters, three lines, a "More" link) or in full with a "Less"
 * link, animating the height change. setFullText always starts collapsed; toggle and expand flip
 * isExpanded, rebuild the text in render, then measure and animate to the new height.
 */
package nz.co.obretor.ondemand.support.widget

import android.animation.ValueAnimator
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.expandable.ExpandAnimatorListener
import app.expandable.ExpandClickListener
import app.expandable.HeightAnimatorUpdater

/**
 * A text that shows its first lines with a "More" link, and all of it once expanded ("Less"
 * collapses it again); the height change is animated.
 */
class ExpandableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    var animationDone = true
    var isExpanded = false
        private set
    var clickListener: View.OnClickListener? = null
    /** The text is shortened (it has a "More" link) or open. */
    val isExpandable get() = isExpanded || (fullText?.length ?: 0) > MAX_COLLAPSED_CHARS

    private var fullText: CharSequence? = null
    private val collapsedLines = 3

    init {
        // LinkMovementMethod passes taps on clickable spans to them; the More/Less span set in
        // render depends on it.
        movementMethod = LinkMovementMethod.getInstance()
    }

    fun setFullText(text: CharSequence?) {
        fullText = text
        isExpanded = false
        render()
    }

    /**
     * Passes the current state; expand inverts it, so each call switches state.
     */
    fun toggle() = expand(isExpanded)

    /**
     * Collapses the text when [expanded] (its current state) is true, else expands it.
     */
    fun expand(expanded: Boolean) {
        if (!animationDone) return
        val startHeight = height
        isExpanded = !expanded
        render()
        // With no height yet (0) or before layout, the new text just appears without animating.
        if (startHeight == 0 || !isLaidOut) return
        // Measures at the current width with unbounded height to get the height the new text
        // needs, the animation's end value.
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        animationDone = false
        ValueAnimator.ofInt(startHeight, measuredHeight).apply {
            addUpdateListener(HeightAnimatorUpdater(this@ExpandableTextView, if (isExpanded) 0 else 1))
            addListener(ExpandAnimatorListener(this@ExpandableTextView))
            duration = 200
        }.start()
    }

    private fun render() {
        val text = fullText ?: ""
        val link = if (isExpanded) " Less" else " More"
        // Collapsed text over 140 characters is cut there, trailing whitespace trimmed, then "…";
        // e.g. 200 characters show at most 140 plus "…".
        val shown = if (isExpanded || text.length <= MAX_COLLAPSED_CHARS) text else TextUtils.concat(text.subSequence(0, MAX_COLLAPSED_CHARS).trimEnd(), "…")
        if (!isExpandable) {
            maxLines = collapsedLines
            setText(text)
            return
        }
        maxLines = if (isExpanded) Int.MAX_VALUE else collapsedLines
        val builder = SpannableStringBuilder(shown).append(link)
        // The start is one past the link's leading space, so only "More" or "Less" is clickable.
        builder.setSpan(ExpandClickListener(this), builder.length - link.length + 1, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        setText(builder)
    }

    companion object {
        private const val MAX_COLLAPSED_CHARS = 140
    }
}
