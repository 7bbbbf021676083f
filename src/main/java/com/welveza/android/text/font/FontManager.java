/*
 * Process-wide singleton that resolves font families or style codes to Typefaces loaded from app
 * assets, caches them, and applies them with text appearance attributes to a TextView or a bare
 * Paint. initialise must run before get; later initialise calls only swap in the new context's
 * AssetManager and keep the first provider and flags. A lookup matches the provider's fonts by
 * family name, or by style when no family is given, and otherwise uses a fallback. FontStyleable
 * adapts a TextView or a Paint so one path sets colour, size, shadow and typeface.
 */
package com.welveza.android.text.font;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.welveza.android.text.span.CustomFontSpan;
import com.welveza.android.util.StringUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Manages Font overrides to TextViews and caches Typeface objects
 */
@SuppressLint("Recycle")
public class FontManager {

    /**
     * Style code meaning no style: used when no text appearance is given and by CustomFont's
     * two-argument constructor.
     */
    public static final int NO_FONT_STYLE = -1;

    @SuppressWarnings("unused")
    private static final String TAG = FontManager.class.getSimpleName();

    /**
     * CustomFont does not override equals or hashCode, so entries are keyed by instance and two
     * separately built fonts with one file are loaded and cached separately.
     */
    @NonNull private final Map<CustomFont, Typeface> typefaceCache;
    @NonNull private final CustomFontProvider provider;
    /**
     * Not final because a repeat initialise replaces it with the newer context's AssetManager.
     */
    private AssetManager assets;
    private final boolean subpixelText;
    private final boolean debugLogging;

    private static FontManager instance;
    private FontManager(@NonNull Context context, @NonNull  CustomFontProvider provider, boolean subpixelText, boolean debugLogging) {
        typefaceCache = new HashMap<>();
        // Only the AssetManager is kept, not the context.
        assets = context.getAssets();
        this.provider = provider;
        this.subpixelText = subpixelText;
        this.debugLogging = debugLogging;
    }

    /**
     * Initialise the open instance of FontManager
     * @param context context
     * @param customFontProvider font provider
     */
    public static FontManager initialise(@NonNull Context context, @NonNull CustomFontProvider customFontProvider) {
        return initialise(context, customFontProvider, true, false);
    }

    /**
     * Initialise the open instance of FontManager
     * @param context context
     * @param customFontProvider font provider
     * @param subpixelText set to true to turn on subpixel text
     */
    public static FontManager initialise(@NonNull Context context, @NonNull CustomFontProvider customFontProvider, boolean subpixelText, boolean debugLogging) {
        // A repeat call ignores the new provider and both flags; only the assets are refreshed.
        if(instance == null) {
            instance = new FontManager(context, customFontProvider, subpixelText, debugLogging);
        } else {
            instance.assets = context.getAssets();
        }
        return instance;
    }

    @NonNull public static FontManager get() {
        if(instance == null) {
            throw new IllegalStateException("Font manager not initialised");
        }
        return instance;
    }


    /**
     * Get the Typeface for a font.
     *
     * @param customFont the font
     * @return the typeface
     */
    @Nullable public Typeface getTypeface(CustomFont customFont) {
        // Null returns null, which lets a missing fallback pass straight through the lookups
        // below.
        if(customFont == null) {
            return null;
        }

        // First request loads assets/fonts/<fileName>, e.g. fileName Regular.ttf reads
        // fonts/Regular.ttf; later requests return the cached Typeface.
        Typeface typeface = typefaceCache.get(customFont);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(assets, "fonts/" + customFont.fileName);
            this.typefaceCache.put(customFont, typeface);
        }

        return typeface;
    }

    @Nullable public Typeface getTypeface(String fontFamily, @CustomTypefaceStyle int textStyle) {
        // defaultFont is called before the lookup, so it runs even when a font matches.
        return getTypeface(fontFamily, textStyle, provider.defaultFont(textStyle));
    }

    /**
     * Get the Typeface for a fontFamily and fontStyle
     * @param fontFamily the font family or null to use fontStyle
     * @param textStyle the font style or NO_FONT_STYLE to use fontFamily
     * @param fallbackFont the fallback font
     * @return the typeface
     */
    @Nullable public Typeface getTypeface(String fontFamily, @CustomTypefaceStyle int textStyle, CustomFont fallbackFont) {
        // If we have valid values
        if (StringUtil.isNotEmpty(fontFamily) || textStyle != NO_FONT_STYLE) {


            // Reached when the family is non-empty or a style is given; the first match in the
            // collection's iteration order wins.
            final Collection<CustomFont> customFonts = provider.getCustomFonts();
            if (customFonts != null) {

                // Find the font
                for (CustomFont current : customFonts) {
                    // A non-null family is matched by name ignoring case and the style is not
                    // consulted. An empty family string is non-null, so it never reaches the style
                    // branch and only matches a font whose family is also empty.
                    if (fontFamily != null && current.fontFamily.equalsIgnoreCase(fontFamily)) {
                        return getTypeface(current);
                    } else if (fontFamily == null && current.textStyle == textStyle) {
                        return getTypeface(current);
                    }
                }

                if(debugLogging) {
                    // Arguments for debug logging
                    Object[] logArgs = {fontFamily, textStyle};
                }
            }
        }

        // Also reached when nothing matched or the provider gave no list; a null fallback yields
        // null.
        return getTypeface(fallbackFont);
    }

    /**
     * Applies the font of the given text appearance to the TextView.
     *
     * @param textView the view
     * @param fontStyle the text appearance style resource
     */
    @SuppressWarnings("SameParameterValue")
    public void applyFont(TextView textView, @StyleRes int fontStyle) {
        // hasAttributes is false, so colours, size, shadow, line spacing and highlight are all
        // applied along with the typeface.
        applyFont(new TextViewFontStyleable(textView, false), TextAppearanceInfo.create(textView.getContext(), fontStyle));
    }

    public void applyFont(Context context, Paint paint, @StyleRes int textAppearance) {
        applyFont(new PaintFontStyleable(paint), TextAppearanceInfo.create(context, textAppearance));
    }
    /**
     * Applies the font to the TextView, while taking into account the provided style attributes of
     * the View.
     *
     * @param textView the view
     * @param attrs a set of attributes
     * @param defStyleAttr the default attribute style
     */
    public void applyFont(TextView textView, AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        // With non-null attrs, applyStyles and applyOther both do nothing, so only the typeface
        // and subpixel flag change; null attrs apply everything.
        applyFont(new TextViewFontStyleable(textView, attrs != null), TextAppearanceInfo.create(textView.getContext(), attrs, defStyleAttr, defStyleRes));
    }


    /**
     * Resolves the typeface from the appearance's family and style, or from the provider's
     * NO_FONT_STYLE default when there is no appearance. Colours and size are set before the
     * typeface, and a null typeface leaves the current one untouched.
     */
    public void applyFont(final FontStyleable textView, TextAppearanceInfo textAppearanceInfo) {
        final Typeface typeface;

        if(textAppearanceInfo != null) {
            typeface = getTypeface(textAppearanceInfo.family, textAppearanceInfo.style);

            if(textView.applyStyles()) {
                applyTextAppearance(textView, textAppearanceInfo);
            }

            // Called even when applyStyles is false; each FontStyleable decides for itself whether
            // to use it.
            textView.applyOther(textAppearanceInfo);

        } else {
            // If we don't have a text appearance, try to apply the default font for the current
            // text style (bold, italic etc)
            final CustomFont default_ = provider.defaultFont(NO_FONT_STYLE);
            if(default_ != null) {
                if(debugLogging) {
                    // Arguments for debug logging
                    Object[] logArgs = {textView, default_};
                }
                typeface = getTypeface(default_);
            } else {
                typeface = null;
            }
        }

        // The subpixel flag is added only when a typeface was found and the flag is not already
        // set.
        if(typeface != null) {
            // Turn on subpixel text if enabled
            if (subpixelText) {
                final Paint paint = textView.getPaint();
                if(paint != null && (paint.getFlags() & Paint.SUBPIXEL_TEXT_FLAG) == 0) {
                    paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
                }
            }

            textView.setTypeface(typeface);
        }
    }

    /**
     * Applies only what is set: null marks missing colour lists, and -1 marks an unset size or
     * shadow colour.
     */
    private void applyTextAppearance(FontStyleable textView, TextAppearanceInfo info) {


        if(info.colours != null) {
            textView.setTextColor(info.colours);
        }

        if(info.linkColours != null) {
            textView.setLinkTextColor(info.linkColours);
        }

        if(info.textSize != -1) {
            // Pixels, so info.textSize is taken as already resolved to px.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, info.textSize);
        }

        if(info.shadowColour != -1) {
            textView.setShadowLayer(info.shadowRadius, info.shadowDx, info.shadowDy, info.shadowColour);
        }
    }



    /**
     * Finds the StyleSpans of the provided text and adds a CustomFontSpan with the same style
     * over each of them.
     *
     * @param spannable the spannable
     */
    public void applyCustomFontSpans(CharSequence spannable) {
        // Only a SpannableStringBuilder passes both checks; any other CharSequence, including
        // another Spannable, is left unchanged.
        if(spannable instanceof Spannable && spannable instanceof SpannableStringBuilder) {
            final Spannable spaned = (Spannable) spannable;
            final SpannableStringBuilder builder = (SpannableStringBuilder) spannable;

            final StyleSpan[] spans = spaned.getSpans(0, spannable.length(), StyleSpan.class);
            // Adds one CustomFontSpan per StyleSpan over the same range and style, leaving the
            // StyleSpans in place.
            for(int i = spans.length - 1; i >= 0; i--) {
                final StyleSpan span = spans[i];
                // EXCLUSIVE_INCLUSIVE means text inserted at a span's end takes its font, while
                // text inserted at its start does not.
                builder.setSpan(new CustomFontSpan(span.getStyle()), spaned.getSpanStart(span), spaned.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } else {
            // Arguments for debug logging
            TextView.class.getSimpleName();
            Object[] logArgs = {spannable.getClass()};
        }
    }

    /**
     * Adapter that lets applyFont style a TextView or a bare Paint through one path; applyStyles
     * gates the colour, size and shadow setters, and applyOther receives the rest of the
     * appearance.
     */
    public interface FontStyleable {
        void setTextSize(int unit, float textSize);
        void setTextColor(ColorStateList textColours);
        void setLinkTextColor(ColorStateList linkTextColours);
        void setShadowLayer(float shadowRadius, float shadowDx, float shadowDy, int shadowColour);

        void setTypeface(Typeface typeface);

        boolean applyStyles();
        void applyOther(TextAppearanceInfo info);

        Paint getPaint();
    }

    /**
     * Wraps a TextView. Callers set hasAttributes true when layout attributes were passed, and
     * then both applyStyles and applyOther do nothing.
     */
    public static class TextViewFontStyleable implements FontStyleable {

        private final TextView view;
        private final boolean hasAttributes;

        public TextViewFontStyleable(TextView view, boolean hasAttributes) {
            this.view = view;
            this.hasAttributes = hasAttributes;
        }

        @Override
        public void setTextSize(int unit, float textSize) {
            view.setTextSize(unit, textSize);
        }

        @Override
        public void setTextColor(ColorStateList textColours) {
            view.setTextColor(textColours);
        }

        @Override
        public void setLinkTextColor(ColorStateList linkTextColours) {
            view.setLinkTextColor(linkTextColours);
        }

        @Override
        public void setShadowLayer(float shadowRadius, float shadowDx, float shadowDy, int shadowColour) {
            view.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColour);
        }

        @Override
        public void setTypeface(Typeface typeface) {
            view.setTypeface(typeface);
        }

        @Override
        public boolean applyStyles() {
            return !hasAttributes;
        }

        @Override
        public void applyOther(TextAppearanceInfo textAppearanceInfo) {
            if(!hasAttributes) {
                // Line spacing is always set here; the highlight colour is skipped when -1 marks
                // it unset.
                view.setLineSpacing(textAppearanceInfo.lineSpacingExtra, textAppearanceInfo.lineSpacingMulti);
                if (textAppearanceInfo.highlightColor != -1) {
                    view.setHighlightColor(textAppearanceInfo.highlightColor);
                }
            }

        }

        @Override
        public Paint getPaint() {
            return view.getPaint();
        }
    }

    /**
     * Applies an appearance straight to a Paint: size, colours and shadow always apply, and
     * applyOther does nothing.
     */
    public static class PaintFontStyleable implements FontStyleable {
        private final Paint paint;

        public PaintFontStyleable(Paint paint) {
            this.paint = paint;
        }

        @Override
        public void setTextSize(int unit, float textSize) {
            // The unit is ignored and the value is used as pixels, matching the COMPLEX_UNIT_PX
            // that applyTextAppearance passes.
            paint.setTextSize(textSize);
        }

        @Override
        public void setTextColor(ColorStateList textColours) {
            if(paint instanceof TextPaint) {
                // A TextPaint takes the colour for its drawableState, or transparent when no state
                // matches; a plain Paint gets the list's default colour.
                paint.setColor(textColours.getColorForState(((TextPaint) paint).drawableState, Color.TRANSPARENT));
            } else {
                paint.setColor(textColours.getDefaultColor());
            }
        }

        @Override
        public void setLinkTextColor(ColorStateList linkTextColours) {
            // Only TextPaint supports link colours
            if(paint instanceof TextPaint) {
                ((TextPaint) paint).linkColor = linkTextColours.getDefaultColor();
            }
        }

        @Override
        public void setShadowLayer(float shadowRadius, float shadowDx, float shadowDy, int shadowColour) {
            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColour);
        }

        @Override
        public void setTypeface(Typeface typeface) {
            paint.setTypeface(typeface);
        }

        @Override
        public boolean applyStyles() {
            return true;
        }

        @Override
        public void applyOther(TextAppearanceInfo textAppearanceInfo) {
        }

        @Override
        public Paint getPaint() {
            return paint;
        }
    }
}
