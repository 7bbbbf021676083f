/*
 * Supplies FontManager with its font list and a fallback per style.
 */
package com.welveza.android.text.font;

import java.util.Collection;

public interface CustomFontProvider {

    Collection<CustomFont> getCustomFonts();

    CustomFont defaultFont(@CustomTypefaceStyle int textStyle);
}
