/*
 * Abstract clickable span that styles its text with a FontSpanHelper font when drawn; subclasses
 * supply onClick. The draw update does not call super, so ClickableSpan's usual link colour and
 * underline are not applied.
 */
package com.welveza.android.text.span;

import android.content.Context;
import androidx.annotation.StyleRes;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

@Deprecated
public abstract class ClickableCustomFontSpan extends ClickableSpan {
  private final FontSpanHelper fontHelper;

  /**
   * Passes true as the override flag, as the Context constructor does; CustomFontSpan defaults to
   * false.
   */
  public ClickableCustomFontSpan(int fontStyle) {
    this.fontHelper = new FontSpanHelper(fontStyle, true);
  }

  public ClickableCustomFontSpan(int typefaceStyle, boolean overrideTypefaceStyle) {
    fontHelper = new FontSpanHelper(typefaceStyle, overrideTypefaceStyle);
  }

  public ClickableCustomFontSpan(Context context, @StyleRes int textStyle) {
    fontHelper = new FontSpanHelper(context, textStyle, true);
  }

  @Override public void updateDrawState(TextPaint ds) {
    fontHelper.applyToPaint(ds);
  }
}
