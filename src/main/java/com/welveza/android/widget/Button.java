/*
 * Extends a flavoured button so that, outside the layout editor, construction also applies a
 * custom font, a maximum width and an auto-fit text decorator built from the same attributes and
 * style ids. Each constructor calls its matching super constructor and then init, so all setup
 * happens after the platform view exists. Later text changes, size changes and single-line changes
 * are forwarded to the decorator, and a new text appearance reapplies the font.
 */
package com.welveza.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import androidx.annotation.AttrRes;
import androidx.annotation.StyleRes;
import android.util.AttributeSet;

import com.welveza.android.text.font.FontManager;
import com.welveza.android.util.ViewUtil;
import com.welveza.android.widget.support.AutoFitViewDecorator;

/**
 * <h1>Button</h1>
 * <p>
 *     Extends the Native Button with several enhancements:
 *     <ul>
 *         <li>Custom font inclusion through attributes and text appearances</li>
 *         <li>Auto scale fit for texts longer than the button</li>
 *     </ul>
 * </p>
 */
public class Button extends FlavouredButton {
    /**
     * Created only in init and only outside edit mode, so it is null in the layout editor and
     * before init has run.
     */
    private AutoFitViewDecorator autoFitDecorator;

    public Button(Context context) {
        super(context);
        init(null, 0, 0);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0, 0);
    }

    /**
     * The style resource is not handed to super; init gets null attributes and therefore applies
     * it through ViewUtil.applyViewAttributes.
     */
    public Button(Context context, @StyleRes int defStyleRes) {
        super(context);
        init(null, 0, defStyleRes);
    }

    public Button(Context context, AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public Button(Context context, AttributeSet attrs, @AttrRes int defStyleAttr,
                  @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
    }

    protected void init(AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        if(!this.isInEditMode()) {
            // With no inflated attributes, the default style attribute and style resource are the
            // only source of view attributes, so they are applied here first.
            if(attrs == null) {
                ViewUtil.applyViewAttributes(this, defStyleAttr, defStyleRes);
            }
            autoFitDecorator = new AutoFitViewDecorator(this, attrs, defStyleAttr, defStyleRes);
            FontManager.get().applyFont(this, attrs, defStyleAttr, defStyleRes);
            ViewUtil.applyMaxWidthToView(this, attrs, defStyleAttr, defStyleRes);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // The decorator can still be null here, for example in edit mode, so the check keeps these
        // callbacks from failing.
        if(autoFitDecorator != null)
            autoFitDecorator.onTextChanged(text, start, lengthBefore, lengthAfter);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if(autoFitDecorator != null)
            autoFitDecorator.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        // Runs after super so the decorator works with the single-line mode the view has already
        // taken.
        autoFitDecorator.setSingleLine(singleLine);
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);
        // Called after super so the font picked by FontManager for this appearance is set last and
        // is not replaced by the platform's own typeface handling.
        FontManager.get().applyFont(this, resid);
    }
}
