/*
 * Base class for clickable spans that draw their text underlined in the app's semibold font,
 * leaving only onClick to subclasses.
 */
package app.expandable

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ClickableSpan
import androidx.core.content.res.ResourcesCompat
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.phone.android.R

abstract class UnderlinedFontSpan : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = true
        // The font is fetched through the application instance on every draw-state update, so the
        // span needs no Context of its own.
        ds.typeface = Typeface.create(ResourcesCompat.getFont(OnDemandApp.instance, R.font.blacksans_semibold) , Typeface
                .NORMAL)
    }
}
