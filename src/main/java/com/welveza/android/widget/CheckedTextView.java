/*
 * Extends a flavoured checked text view with the same setup as this package's Button and CheckBox:
 * outside the layout editor, init builds an auto-fit decorator, applies a custom font and a
 * maximum width, and applies the style ids directly when no attributes were inflated. It adds a
 * text alpha setter and a checked-state listener that, unlike CheckBox, fires only when setChecked
 * flips the state. Helpers find an occurrence of a string in the text and span it with a font
 * style or a given character style.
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

/**
 * <h1>CheckedTextView</h1>
 * <p>Variation of a regular TextView that is also checkable, similar to a {@link CheckBox} view
 * which is a compound button that can be checked and its text can be set.
 */
public class CheckedTextView extends FlavouredCheckedTextView {

    /**
     * Only created in init outside edit mode; it is null in the layout editor and before init
     * runs.
     */
    private AutoFitViewDecorator autoFitDecorator;

    /**
     * Holds a single listener; a new one replaces the old and null removes it.
     */
    private CheckedChangeListener checkedChangeListener;

    public CheckedTextView(Context context) {
        super(context);
        init(null, 0, 0);
    }

    /**
     * The style resource is not passed to super; init receives null attributes and applies it with
     * ViewUtil.applyViewAttributes.
     */
    public CheckedTextView(Context context, @StyleRes int defStyleRes) {
        super(context);
        init(null, 0, defStyleRes);
    }

    public CheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, 0);
    }

    public CheckedTextView(Context context, AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public CheckedTextView(Context context, AttributeSet attrs, @AttrRes int defStyleAttr,
                           @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }

    protected void init(AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        if (!isInEditMode()) {
            // No inflated attributes means the default style attribute and style resource are
            // applied first, before the decorator and font read them.
            if (attrs == null) {
                ViewUtil.applyViewAttributes(this, defStyleAttr, defStyleRes);
            }
            autoFitDecorator = new AutoFitViewDecorator(this, attrs, defStyleAttr, defStyleRes);
            FontManager.get().applyFont(this, attrs, defStyleAttr, defStyleRes);
            ViewUtil.applyMaxWidthToView(this, attrs, defStyleAttr, defStyleRes);
        }
    }

    /**
     * A listener to track the checked status when the view is altered
     *
     * @param checkedChangeListener the listener, or null to remove it
     */
    public void setCheckedChangeListener(CheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    /**
     * Sets the textColor component alpha value.
     *
     * @param alpha the value between 1.0-0.0, where 1.0f is opaque and 0.0f transparent
     */
    public void setTextAlpha(float alpha) {
        // Converts the float with ViewUtil.alphaFloatToInt and changes only the text colour's
        // alpha.
        ViewUtil.setTextAlpha(ViewUtil.alphaFloatToInt(alpha), this);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // The decorator may not exist yet, for example in edit mode, hence the null check.
        if (autoFitDecorator != null)
            autoFitDecorator.onTextChanged(text, start, lengthBefore, lengthAfter);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (autoFitDecorator != null)
            autoFitDecorator.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        // Forwarded after super so the decorator sees the line mode the view has already applied.
        autoFitDecorator.setSingleLine(singleLine);
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        // Called after super so the font FontManager picks for this appearance is set last.
        super.setTextAppearance(context, resid);
        FontManager.get().applyFont(this, resid);
    }

    @Override
    public void setChecked(boolean checked) {
        // Computed before super, since afterwards isChecked already returns the new value; for
        // example, setChecked(true) on a checked view gives changed false and no callback.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        // Only notify the listener when the checked state actually changes
        if (changed && checkedChangeListener != null)
            checkedChangeListener.onCheckedChanged(this, checked);
    }

    public void styleTextOccurrence(@StringRes int reference, @StyleRes int styleRes) {
        // Uses the resource's string and matches it case-sensitively, as matchCase is true.
        styleTextOccurrence(getResources().getString(reference), styleRes, true);
    }

    public void styleTextOccurrence(String reference, @StyleRes int styleRes, boolean matchCase) {
        // The style resource becomes a CustomFontSpan created with this view's context.
        spanTextOccurrence(reference, new CustomFontSpan(getContext(), styleRes), matchCase);
    }

    public void spanTextOccurrence(String reference, CharacterStyle span, boolean matchCase) {
        // Delegates to the static helper on this package's TextView with this view as the text to
        // span, so both checkable views share one matching routine.
        com.welveza.android.widget.TextView.spanTextOccurrence(this, reference, span, matchCase);
    }
}
