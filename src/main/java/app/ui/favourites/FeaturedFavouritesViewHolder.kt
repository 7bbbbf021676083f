/*
 * Fills the two text views built by FeaturedFavouritesAdapter, but only for a FeaturedFavourites
 * module; other module types leave the views untouched. The title gets fixed text, and the body
 * takes the module's getTextAfterDot text, in which the first {star}, {tick} and {plus} markers
 * are each covered by an icon. Each icon is a CenteredImageSpan whose draw places the drawable on
 * the text baseline and then shifts it down by a pixel offset.
 */
package app.ui.favourites

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView

import com.welveza.core4.extensions.toPx

import app.ui.contentgrid.ViewIds

import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.FeaturedFavourites
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.phone.android.R

class FeaturedFavouritesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {}

    class CenteredImageSpan(context: Context, @DrawableRes res: Int, val baseline: Float = 0f) : ImageSpan(context, res) {
        override fun draw(canvas: Canvas, text: CharSequence?,
                          start: Int, end: Int, x: Float,
                          top: Int, y: Int, bottom: Int, paint: Paint) {
            val image = drawable
            // Saving and restoring the canvas keeps the translation from affecting later drawing.
            canvas.save()

            // Lifts the drawable so its bottom meets baseline y, then moves it down by baseline;
            // for example, bounds.bottom 40, y 50 and baseline 6 draw it from top 16.
            canvas.translate(x, (y - image.bounds.bottom).toFloat() + baseline)
            image.draw(canvas)
            canvas.restore()
        }
    }

    fun bind(module: Module) {
        if (module !is FeaturedFavourites) return

        val titleMessage = itemView.findViewById<TextView>(ViewIds.secondViewId)
        val bodyMessage = itemView.findViewById<TextView>(ViewIds.thirdViewId)
        titleMessage.text = "You haven't added any shows yet"

        // If getTextAfterDot returns null, the body text becomes null.
        bodyMessage.text = module.getTextAfterDot()?.let {
            var builder = it.let {
                val withStar = appendIcon(it, "{star}", R.drawable.ic_star_white_inactive, 2.toPx(itemView.context).toFloat())
                appendIcon(withStar, "{tick}", R.drawable.ic_icon_nav_list_tick, 6.toPx(itemView.context).toFloat())
            }
            // Each call wraps the previous result, and SpannableStringBuilder copies existing
            // spans, so earlier icons are kept.
            appendIcon(builder, "{plus}", R.drawable.ic_icon_nav_list_plus, 6.toPx(itemView.context).toFloat())
        }
    }

    private fun appendIcon(sequence: CharSequence, marker: String, @DrawableRes drawableRes: Int, baseLine: Float): CharSequence {
        // Only the first occurrence is replaced; if the marker is absent, the input comes back
        // unchanged.
        val tokenToReplace = sequence.indexOf(marker)
        if (tokenToReplace < 0) return sequence

        return SpannableStringBuilder(sequence).also {
            it.setSpan(CenteredImageSpan(itemView.context, drawableRes, baseLine), tokenToReplace,
                    tokenToReplace + marker.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
    }
}
