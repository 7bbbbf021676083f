package com.welveza.android.text.span;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.welveza.android.text.font.FontManager;
import com.welveza.android.text.font.TextAppearanceInfo;

/**
 * The paint work shared by the font spans. The font comes from {@link FontManager}: either the
 * custom font registered for a typeface style, or a whole text appearance (font, colour, size,
 * shadow). When the typeface style is not overridden, the bold or italic the text already had
 * (e.g. from an outer StyleSpan) is kept on the new font.
 */
class FontSpanHelper {

    private final int typefaceStyle;
    private final boolean overrideTypefaceStyle;
    @Nullable
    private final TextAppearanceInfo textAppearance;

    FontSpanHelper(int typefaceStyle, boolean overrideTypefaceStyle) {
        this.typefaceStyle = typefaceStyle;
        this.overrideTypefaceStyle = overrideTypefaceStyle;
        this.textAppearance = null;
    }

    FontSpanHelper(Context context, @StyleRes int textStyle, boolean overrideTypefaceStyle) {
        // Read once here rather than on every measure and draw.
        this.textAppearance = TextAppearanceInfo.create(context, textStyle);
        this.typefaceStyle = textAppearance.style;
        this.overrideTypefaceStyle = overrideTypefaceStyle;
    }

    void applyToPaint(TextPaint paint) {
        final Typeface previous = paint.getTypeface();
        final FontManager fontManager = FontManager.get();

        if (textAppearance != null) {
            fontManager.applyFont(new FontManager.PaintFontStyleable(paint), textAppearance);
        } else {
            Typeface typeface = fontManager.getTypeface(null, typefaceStyle);
            if (typeface != null) {
                paint.setTypeface(typeface);
            }
        }

        final Typeface current = paint.getTypeface();
        if (!overrideTypefaceStyle && previous != null && current != null && current != previous) {
            int keptStyle = previous.getStyle() & ~current.getStyle();
            if (keptStyle != Typeface.NORMAL) {
                paint.setTypeface(Typeface.create(current, current.getStyle() | keptStyle));
            }
        }
    }
}
