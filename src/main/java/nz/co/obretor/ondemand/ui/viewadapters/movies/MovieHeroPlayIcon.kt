/*
 * Turns a label into spannable text that starts with the play drawable.
 */
package nz.co.obretor.ondemand.ui.viewadapters.movies

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import nz.co.obretor.ondemand.phone.android.R

/**
 * prefixes the label text with a play icon.
 */
class MovieHeroPlayIcon(
    private val item: MovieHeroViewItem
): (String) -> CharSequence {
    override fun invoke(text: String): CharSequence {
        val iconImageSpan = ImageSpan(item.context, R.drawable.ic_play_10, ImageSpan.ALIGN_BASELINE)
        // The span replaces only the first of four spaces, so the other three leave a gap; empty
        // text still keeps the range 0..1 valid.
        val completeText = "    $text"

        return SpannableString(completeText).apply {
            setSpan(iconImageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
