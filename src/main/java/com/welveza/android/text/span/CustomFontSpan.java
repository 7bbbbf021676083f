/*
 * Span that applies a FontSpanHelper font both when text is measured and when it is drawn, so any
 * width changes from the font reach layout.
 */
package com.welveza.android.text.span;

import android.content.Context;
import androidx.annotation.StyleRes;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CustomFontSpan extends MetricAffectingSpan {
  private final FontSpanHelper fontHelper;

  /**
   * Defaults the override flag to false.
   */
  public CustomFontSpan(int typefaceStyle) {
    fontHelper = new FontSpanHelper(typefaceStyle, false);
  }

  public CustomFontSpan(int typefaceStyle, boolean overrideTypefaceStyle) {
    fontHelper = new FontSpanHelper(typefaceStyle, overrideTypefaceStyle);
  }

  public CustomFontSpan(Context context, @StyleRes int textStyle) {
    fontHelper = new FontSpanHelper(context, textStyle, false);
  }

  @Override public void updateMeasureState(TextPaint paint) {
    fontHelper.applyToPaint(paint);
  }

  @Override public void updateDrawState(TextPaint tp) {
    fontHelper.applyToPaint(tp);
  }
}
