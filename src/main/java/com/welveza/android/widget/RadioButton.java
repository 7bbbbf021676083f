/*
 * Radio button that adds auto-fitting text size, custom fonts, a maximum width from attributes and
 * a callback on every setChecked call, all set up in init by each constructor. Text and size
 * changes go to an AutoFitViewDecorator, and the span helpers reuse TextView's static
 * spanTextOccurrence.
 */
package com.welveza.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import androidx.annotation.AttrRes;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;

import com.welveza.android.text.font.FontManager;
import com.welveza.android.text.span.CustomFontSpan;
import com.welveza.android.util.ViewUtil;
import com.welveza.android.widget.support.AutoFitViewDecorator;

public class RadioButton extends FlavouredRadioButton {

    private AutoFitViewDecorator autoFitDecorator;
    private CheckedChangeListener checkedListener;

    public RadioButton(Context context) {
        super(context);
        init(null, 0, 0);
    }

    /**
     * Passes the style only to init, as its default style resource, not to the superclass
     * constructor.
     */
    public RadioButton(Context context, @StyleRes int styleRes) {
        super(context);
        init(null, 0, styleRes);
    }

    public RadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, 0);
    }

    public RadioButton(Context context, AttributeSet attrs, @AttrRes int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle, 0);
    }

    @TargetApi(21)
    public RadioButton(Context context, AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }

    protected void init(AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        // In layout preview none of the helpers are created, so the decorator stays null.
        if (isInEditMode()) return;
        // Without XML attributes, the default style attribute and resource are applied through
        // ViewUtil instead.
        if (attrs == null) {
            ViewUtil.applyViewAttributes(this, defStyleAttr, defStyleRes);
        }
        autoFitDecorator = new AutoFitViewDecorator(this, attrs, defStyleAttr, defStyleRes);
        FontManager.get().applyFont(this, attrs, defStyleAttr, defStyleRes);
        ViewUtil.applyMaxWidthToView(this, attrs, defStyleAttr, defStyleRes);
    }

    public void setTextAlpha(float alpha) {
        ViewUtil.setTextAlpha(ViewUtil.alphaFloatToInt(alpha), this);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // The decorator is null in layout preview and until init runs, which happens after the
        // superclass constructor, so text and size callbacks that arrive earlier are skipped.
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

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        // Relies on init having created the decorator.
        autoFitDecorator.setSingleLine(singleLine);
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        // Reapplies the custom font for the new appearance resource after the superclass has
        // applied it.
        FontManager.get().applyFont(this, resId);
    }

    public void setCheckedChangeListener(CheckedChangeListener listener) {
        checkedListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // The listener is told on every call, including calls that leave the checked state
        // unchanged.
        super.setChecked(checked);
        if (checkedListener != null) {
            checkedListener.onCheckedChanged(this, checked);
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
        // Replaces the whole text with the spanned result, which also triggers onTextChanged and
        // so auto-fitting.
        TextView.spanTextOccurrence(this, textOccurrence, span, matchCase);
    }
}
