/*
 * Shrinks a TextView's text size so its text fits the view's available width and height, within a
 * minimum and maximum pixel size read from styled attributes. The host view forwards its size and
 * text changes to onSizeChanged and onTextChanged, and the setters call refit to force a
 * recompute. Every path ends in autoFit. It measures the text with the view's paint and, if the
 * text overflows, scales the current size by the ratio of available to measured extent and sets
 * the result in pixels. A true result means the size was changed, so the host can skip its own
 * handling.
 */
package com.welveza.android.widget.support;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welveza.R;

/**
 * this can be used by TextView subclasses to add auto-fit functionality.
 *
 * usage example:
 *
 * class AutoFitTextView extends TextView {
 *      private final AutoFitViewDecorator autoFitDecorator;
 *
 *      public AutoFitTextView(Context context, AttributeSet attrs) {
 *          super(context, attrs);
 *          autoFitDecorator = new AutoFitViewDecorator(this, attrs, R.attr.autoFitTextViewStyle, R.style.AutoFitTextViewDefaultStyle);
 *      }
 *
 *      @Override
 *      protected void onSizeChanged(int w, int h, int oldw, int oldh) {
 *          if (autoFitDecorator.onSizeChanged(w, h, oldw, oldh)) {
 *              // return -- logic inside forces layout
 *              return;
 *          }
 *          super.onSizeChanged(w, h, oldw, oldh);
 *      }
 *
 *      @Override
 *      protected void onTextChanged(CharSequence text, int start, int before, int after) {
 *          if (autoFitDecorator.onTextChanged(text, start, before, after)) {
 *              // return -- logic inside forces layout
 *              return;
 *          }
 *          super.onTextChanged(text, start, before, after);
 *      }
 *
 *      @Override
 *      public void setAutoFitText(boolean autoFit) {
 *          autoFitDecorator.setAutoFitText(autoFit);
 *      }
 *
 *      @Override
 *      public boolean getAutoFitText() {
 *          return autoFitDecorator.getAutoFitText();
 *      }
 * }
 *
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class AutoFitViewDecorator {
    private final TextView textView;
    private int minTextSize;
    private int maxTextSize;
    private boolean autoFitText = false;
    private boolean singleLine;
    // -1 means no fit has run yet, so the first nonzero width always passes the width check in
    // autoFit.
    private int lastMeasuredWidth = -1;
    // Text of the last fit; onTextChanged compares against it to skip refitting for text it has
    // already handled.
    private String lastText = "";

    public AutoFitViewDecorator(TextView view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        textView = view;
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.AutoFitText, defStyleAttr, defStyleRes);
        minTextSize = a.getDimensionPixelSize(R.styleable.AutoFitText_minTextSize, getContext().getResources().getDimensionPixelSize(R.dimen.autoFit_defaultMinTextSize));
        // With no maxTextSize attribute, MAX_VALUE leaves the available height as the only upper
        // cap in autoFit.
        maxTextSize = a.getDimensionPixelSize(R.styleable.AutoFitText_maxTextSize, Integer.MAX_VALUE);
        autoFitText = a.getBoolean(R.styleable.AutoFitText_autoFitText, false);
        // Single line if singleLine is set or lines equals 1; the MAX_VALUE default makes an
        // absent lines attribute count as multi-line.
        singleLine = a.getBoolean(R.styleable.AutoFitText_android_singleLine, false) ||
                (a.getInt(R.styleable.AutoFitText_android_lines, Integer.MAX_VALUE) == 1);
        a.recycle();
    }

    public void setSingleLine(boolean isSingleLine) {
        if (isSingleLine != singleLine) {
            singleLine = isSingleLine;
            // Forced because the width may be unchanged while the measuring mode switched; refit
            // still does nothing unless auto-fit is on.
            refit(true);
        }
    }

    public boolean onTextChanged(CharSequence text,
                                 int start, int before, int after) {
        // Uses the view's current width and height and forces the fit, since a new text must be
        // checked even at the same width.
        if (autoFitText && !text.equals(lastText)) {
            return autoFit(text.toString(), textView.getWidth(), textView.getHeight(), true);
        }
        return false;
    }

    public boolean onSizeChanged(int width, int height, int oldW, int oldH) {
        // Not forced, so only a width different from lastMeasuredWidth refits; a change in height
        // alone is ignored.
        return autoFit(textView.getText().toString(), width, height, false);
    }

    public int getMinTextSize() {
        return minTextSize;
    }

    public void setMinTextSize(int size) {
        if (size != minTextSize) {
            minTextSize = size;
            if (autoFitText) {
                refit(true);
            }
        }
    }

    public int getMaxTextSize() {
        return maxTextSize;
    }

    public void setMaxTextSize(int size) {
        if (size != maxTextSize) {
            maxTextSize = size;
            if (autoFitText) {
                refit(true);
            }
        }
    }

    public void setAutoFitText(boolean autoFit) {
        // Turning auto-fit off only stops further fitting; the text keeps the size it was last
        // given.
        autoFitText = autoFit;
        if (autoFitText) {
            refit(true);
        }
    }

    public boolean getAutoFitText() {
        return autoFitText;
    }

    private boolean refit(boolean force) {
        return autoFit(textView.getText().toString(), textView.getWidth(), textView.getHeight(), force);
    }

    private boolean autoFit(String text, int width, int height, boolean force) {
        // A width of 0 means the view has no size yet, so nothing can be fitted.
        if (autoFitText && width > 0) {
            if (force || width != lastMeasuredWidth) {
                // Recorded before measuring, so later unforced calls at this width are skipped
                // even when no resize happened.
                lastMeasuredWidth = width;
                lastText = text;
                int availableSpace = getAvailableDimension(true, textView, width);
                int availableSpaceHeight = getAvailableDimension(false, textView, height);
                if (availableSpaceHeight > 0) {
                    final Rect r = new Rect();
                    if (singleLine) {
                        // Single-line text is measured by advance width only, so r.height() stays
                        // 0; the height ratio then becomes infinite and only the width decides the
                        // new size.
                        r.right = (int) Math.ceil(textView.getPaint().measureText(text));
                    } else {
                        textView.getPaint().getTextBounds(text, 0, text.length(), r);
                    }
                    // Text that already fits is left alone, so a size reduced earlier is not
                    // enlarged again here.
                    if (r.width() > availableSpace || r.height() > availableSpaceHeight) {
                        // scale down to fit either height or width
                        float scaledWidth = scaleTextSize(textView, r.width(), availableSpace);
                        float scaledHeight = scaleTextSize(textView, r.height(), availableSpaceHeight);
                        // Example: size 40px, text 300 wide in 240 available gives 32; text 30
                        // high in 50 available gives about 66.7; the minimum 32 is floored, capped
                        // by 50 and maxTextSize, then raised to minTextSize if it falls below it.
                        int newSize = Math.min(Math.min(availableSpaceHeight, maxTextSize), (int) Math.floor(Math.min(scaledWidth, scaledHeight)));
                        newSize = Math.max(newSize, minTextSize);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // A positive layout param (an exact size) wins; MATCH_PARENT and WRAP_CONTENT are not
    // positive, so the passed dimension is used, or an unconstrained measure if that is not
    // positive either. Padding is then subtracted and the result floored at 0: width 200 with 16
    // padding each side gives 168.
    private static int getAvailableDimension(boolean width, TextView view, int dimension) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int measuredDimension = params != null ? width ? params.width : params.height : -1;
        if (measuredDimension <= 0) {
            if (dimension <= 0) {
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                measuredDimension = width ? view.getMeasuredWidth() : view.getMeasuredHeight();
            } else {
                measuredDimension = dimension;
            }
        }
        return Math.max(0, measuredDimension - (width ? view.getPaddingLeft() + view.getPaddingRight() :
                view.getPaddingTop() + view.getPaddingBottom()));
    }

    // Assumes measured extent grows linearly with text size and returns the size at which the
    // extent would equal availableSpace; a zero extent gives an infinite size.
    private static float scaleTextSize(TextView view, int textSize, int availableSpace) {
        float scale = ((float)availableSpace) / textSize;
        return scale * view.getTextSize();
    }

    private Context getContext() {
        return textView.getContext();
    }
}
