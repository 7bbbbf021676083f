/*
 * Link span that opens its URL with an ACTION_VIEW intent when Debounce allows the click, and can
 * turn off the default underline.
 */
package com.welveza.core4.text.span

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Browser
import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View
import com.welveza.core4.util.Debounce

class UrlSpan(url: String, private val underline: Boolean = true) : URLSpan(url) {
    override fun onClick(widget: View) {
        if (Debounce.debounceOnClick()) {
            // Open in browser
            val context = widget.context
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Passing this app's package name lets a browser reuse a single window for links from
            // this app.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.packageName)
            // When no app can handle the URI, the exception is caught and the click does nothing.
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = underline
    }
}
