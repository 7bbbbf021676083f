package nz.co.obretor.ondemand.common

import com.welveza.android.text.font.CustomFont
import com.welveza.android.text.font.CustomFontProvider

/**
 * The fonts that the app's text views (com.welveza.android.widget) may ask for by family. The app
 * ships no font files in its assets, so none is custom: every text keeps the system font.
 */
object AppFonts : CustomFontProvider {
    override fun getCustomFonts(): Collection<CustomFont> = emptyList()

    override fun defaultFont(textStyle: Int): CustomFont? = null
}
