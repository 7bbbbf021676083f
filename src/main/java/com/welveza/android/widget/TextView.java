/*
 * Text view that adds auto-fitting text size, custom fonts, HTML text with optional custom font
 * spans, compound drawables placed by a configurable gravity, and helpers that span, style or link
 * every occurrence of a string. Constructors run init, which sets up the helpers (skipped in
 * layout preview) and then reads the HTML and compound-gravity attributes. Every compound drawable
 * passes through applyCompoundDrawables, which wraps each non-null one in a DrawableGravityWrapper
 * when a gravity is set. The HTML font flag is saved and restored with the view state.
 */
package com.welveza.android.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.AttrRes;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.welveza.android.graphics.DrawableGravityWrapper;
import com.welveza.android.text.font.FontManager;
import com.welveza.android.text.input.LinkMovementMethodSafe;
import com.welveza.android.text.span.CustomFontSpan;
import com.welveza.android.util.StringUtil;
import com.welveza.android.util.ViewUtil;
import com.welveza.android.widget.support.AutoFitViewDecorator;

public class TextView extends FlavouredTextView {

    /**
     * Default for the htmlFontSupport attribute, read as each view is initialised, so a change
     * affects only views created afterwards.
     */
    public static boolean HTML_FONT_SUPPORT;

    private AutoFitViewDecorator autoFitDecorator;
    /**
     * Gravity and offset given to each DrawableGravityWrapper; Gravity.NO_GRAVITY (0) leaves
     * drawables unwrapped.
     */
    private int compoundGravity,compoundGravityOffset;
    private boolean htmlFontSupportEnabled;

    public TextView(Context context) {
        super(context);
        init(null, 0, 0);
    }

    public TextView(Context context, @StyleRes int styleRes) {
        super(context);
        init(null, 0, styleRes);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, 0);
    }

    public TextView(Context context, AttributeSet attrs, @AttrRes int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle, 0);
    }

    @TargetApi(21)
    public TextView(Context context, AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }

    protected void init(AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        if (!isInEditMode()) {
            if (attrs == null) {
                ViewUtil.applyViewAttributes(this, defStyleAttr, defStyleRes);
            }
            autoFitDecorator = new AutoFitViewDecorator(this, attrs, defStyleAttr, defStyleRes);
            FontManager.get().applyFont(this, attrs, defStyleAttr, defStyleRes);
            ViewUtil.applyMaxWidthToView(this, attrs, defStyleAttr, defStyleRes);
        }
        // Read even in layout preview, so HTML text and drawable gravity still show there.
        TypedArray a = getContext().obtainStyledAttributes(attrs, com.welveza.R.styleable.TextView, defStyleAttr, defStyleRes);
        int htmlTextRes = a.getResourceId(com.welveza.R.styleable.TextView_htmlText, -1);
        // Assigned before setHtmlText below, so the attribute already applies to HTML text given
        // in XML.
        htmlFontSupportEnabled = a.getBoolean(com.welveza.R.styleable.TextView_htmlFontSupport, HTML_FONT_SUPPORT);
        // Called even for the default gravity. Drawables set by the superclass constructor arrive
        // while these fields are still 0 and stay unwrapped, and this call rewraps them with the
        // configured gravity and offset.
        setCompoundDrawableGravity(a.getInt(com.welveza.R.styleable.TextView_compoundDrawableGravity, 0),
                a.getDimensionPixelSize(com.welveza.R.styleable.TextView_compoundDrawableGravityOffset, 0));
        // -1 marks an absent htmlText attribute.
        if (htmlTextRes != -1) {
            setHtmlText(htmlTextRes);
        }
        a.recycle();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The superclass state is nested under its own key so the flag can travel alongside it.
        Bundle bundle = new Bundle();
        bundle.putParcelable("viewState", super.onSaveInstanceState());
        bundle.putBoolean("htmlFontSupport", htmlFontSupportEnabled);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A non-Bundle state is passed straight to the superclass, and the flag keeps its current
        // value.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("viewState"));
            htmlFontSupportEnabled = bundle.getBoolean("htmlFontSupport");
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    public boolean isEmpty() {
        return length() == 0;
    }

    /**
     * Disables auto-fitting of the text size
     */
    public void lockAutoFitSize() {
        // Needs the decorator, which init does not create in layout preview.
        autoFitDecorator.setAutoFitText(false);
    }

    /**
     * Re-enables auto-fitting of the text size
     */
    public void unlockAutoFitSize() {
        autoFitDecorator.setAutoFitText(true);
    }

    /**
     * Sets the auto-fit text size range and enables auto-fitting
     */
    public void setAutoFitText(int minTextSize, int maxTextSize) {
        // Both bounds are set before fitting is re-enabled, so the next fit uses the new range.
        autoFitDecorator.setMinTextSize(minTextSize);
        autoFitDecorator.setMaxTextSize(maxTextSize);
        autoFitDecorator.setAutoFitText(true);
    }

    public void setHtmlFontSupport(boolean enabled) {
        htmlFontSupportEnabled = enabled;
    }

    public void setTextAlpha(float alpha) {
        ViewUtil.setTextAlpha(ViewUtil.alphaFloatToInt(alpha), this);
    }

    public void setTextColorResource(int resId) {
        setTextColor(getResources().getColor(resId));
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Null in layout preview and during the superclass constructor, before init runs.
        if (autoFitDecorator != null) {
            autoFitDecorator.onTextChanged(text, start, lengthBefore, lengthAfter);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (autoFitDecorator != null) {
            autoFitDecorator.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * Gathers the current drawables, preferring the relative start and end ones on API 17 and up
     * when either is set. It reapplies them with wrapSafe, so existing wrappers are unwrapped and
     * wrapped again with the new gravity and offset. When relative drawables were present they are
     * set back as relative ones, otherwise as absolute ones.
     */
    public void setCompoundDrawableGravity(int gravity, int gravityOffset) {
        this.compoundGravity = gravity;
        this.compoundGravityOffset = gravityOffset;
        // Wrap old drawables to re-position if needed
        Drawable[] drawables = getCompoundDrawables();
        Drawable[] drawablesRelative = null;
        boolean hasRelativeCompoundDrawables = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            drawablesRelative = getCompoundDrawablesRelative();
            // At least one of start or end is not null, thus do wrap it again
            hasRelativeCompoundDrawables = drawablesRelative[0] != null || drawablesRelative[2] != null;
        }
        applyCompoundDrawables(
                drawablesRelative != null && drawablesRelative[0] != null ? drawablesRelative[0] : drawables[0],
                drawables[1],
                drawablesRelative != null && drawablesRelative[2] != null ? drawablesRelative[2] : drawables[2],
                drawables[3], true, hasRelativeCompoundDrawables);
    }

    /**
     * Platform and caller calls land here with wrapSafe false, so a drawable that is already a
     * wrapper is kept as it is rather than rewrapped.
     */
    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        applyCompoundDrawables(left, top, right, bottom, false, false);
    }

    @Override
    public void setCompoundDrawablesRelative(Drawable start, Drawable top, Drawable end, Drawable bottom) {
        applyCompoundDrawables(start, top, end, bottom, false, true);
    }

    /**
     * The relative setter is reached only when relative is true, which comes from
     * setCompoundDrawablesRelative or from hasRelativeCompoundDrawables, and the latter is set
     * only on API 17 and up.
     */
    @SuppressLint("NewApi")
    private void applyCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom, boolean wrapSafe, boolean relative) {
        if (relative) {
            super.setCompoundDrawablesRelative(
                wrapDrawableForGravity(left, wrapSafe), // start
                wrapDrawableForGravity(top, wrapSafe),
                wrapDrawableForGravity(right, wrapSafe), // end
                wrapDrawableForGravity(bottom, wrapSafe));
        }
        else {
            super.setCompoundDrawables(
                wrapDrawableForGravity(left, wrapSafe),
                wrapDrawableForGravity(top, wrapSafe),
                wrapDrawableForGravity(right, wrapSafe),
                wrapDrawableForGravity(bottom, wrapSafe));
        }
    }

    /**
     * With wrapSafe, an existing wrapper is first replaced by its inner drawable, so setting
     * NO_GRAVITY through setCompoundDrawableGravity strips the wrappers. A non-null drawable is
     * wrapped only when a gravity is set and it is not a wrapper already, so no drawable is
     * wrapped twice; null is returned unchanged.
     */
    private Drawable wrapDrawableForGravity(Drawable drawable, boolean wrapSafe) {
        if (wrapSafe && drawable instanceof DrawableGravityWrapper) {
            drawable = ((DrawableGravityWrapper) drawable).drawable;
        }
        if (compoundGravity != Gravity.NO_GRAVITY && drawable != null && !(drawable instanceof DrawableGravityWrapper)) {
            return new DrawableGravityWrapper(drawable, compoundGravity, compoundGravityOffset);
        }
        return drawable;
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        // Relies on init having created the decorator.
        autoFitDecorator.setSingleLine(singleLine);
    }

    /**
     * Shortcut method for formatting the given string res using format args
     */
    public void setText(int stringResId, Object... formatArgs) {
        setText(getContext().getString(stringResId, formatArgs));
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        FontManager.get().applyFont(this, resId);
    }

    public void setHtmlText(int stringResId) {
        setHtmlText(getResources().getString(stringResId));
    }

    public void setHtmlText(int stringResId, Object... formatArgs) {
        setHtmlText(getResources().getString(stringResId, formatArgs));
    }

    public void setHtmlText(String htmlString) {
        Spanned spanned = Html.fromHtml(htmlString);
        // The flag is read at call time, so setHtmlFontSupport must come before setHtmlText to
        // affect it; the spans are applied to the parsed result before it is set.
        if (htmlFontSupportEnabled) {
            FontManager.get().applyCustomFontSpans(spanned);
        }
        setText(spanned);
    }

    public void showHideIfEmpty() {
        showHideIfEmpty(View.GONE);
    }

    /**
     * Call this method to automatically show/hide the view if the text is empty or not
     * @param invisibility The visibility to use when text is empty. Can be &#60;b&#62;INVISIBLE&#60;/b&#62; or &#60;b&#62;GONE&#60;/b&#62;
     */
    public void showHideIfEmpty(int invisibility) {
        // Checks the text once, at call time, so it must be called again after the text changes to
        // update visibility.
        setVisibility(isEmpty() ? invisibility : View.VISIBLE);
    }

    /**
     * Links all the occurrences of a given string with the given ClickableSpan
     */
    public void linkify(@StringRes int linkStringRes, ClickableSpan span) {
        linkify(getResources().getString(linkStringRes), span, true);
    }

    /**
     * Links all the occurrences of a given string with the given ClickableSpan
     */
    public void linkify(String linkString, ClickableSpan span, boolean matchCase) {
        spanTextOccurrence(linkString, span, matchCase);
        // A ClickableSpan needs a LinkMovementMethod to receive taps. An existing one, including
        // any subclass, is kept; otherwise LinkMovementMethodSafe is installed.
        if (!(getMovementMethod() instanceof LinkMovementMethod)) {
            setMovementMethod(LinkMovementMethodSafe.getInstance());
        }
    }

    /**
     * Styles all the occurrences of a given string with a CustomFontSpan instance
     */
    public void styleTextOccurrence(@StringRes int stringResId, @StyleRes int fontStyleRes) {
        // Resolves the string and matches it case-sensitively.
        styleTextOccurrence(getResources().getString(stringResId), fontStyleRes, true);
    }

    /**
     * Styles all the occurrences of a given string with a CustomFontSpan instance
     */
    public void styleTextOccurrence(String textOccurrence, @StyleRes int fontStyleRes, boolean matchCase) {
        spanTextOccurrence(textOccurrence, new CustomFontSpan(getContext(), fontStyleRes), matchCase);
    }

    /**
     * Spans all the occurrences of a given string with the given span
     */
    public void spanTextOccurrence(String textOccurrence, CharacterStyle span, boolean matchCase) {
        spanTextOccurrence(this, textOccurrence, span, matchCase);
    }

    /**
     * Static so that any platform TextView, RadioButton included, can use it. The text is replaced
     * with the result of StringUtil.spanTextOccurrence, which triggers the view's text-change
     * callbacks.
     */
    public static void spanTextOccurrence(android.widget.TextView textView, String textOccurrence, CharacterStyle span, boolean matchCase) {
        textView.setText(StringUtil.spanTextOccurrence(textView.getText(), textOccurrence, matchCase, span));
    }

    public String getString() {
        // Plain string copy of the text, without any spans.
        return getText().toString();
    }
}
