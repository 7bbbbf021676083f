/*
 * Input filter that keeps only the characters its isAllowed test accepts; the two factories test
 * membership in a string or a whole match of a regex. filter keeps text unchanged when everything
 * passes, and otherwise rebuilds it, carrying spans over to the shortened text.
 */
package com.welveza.android.text.input;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Pattern;

public abstract class CharacterFilter implements InputFilter {

  public static CharacterFilter createFilter(final String allowed) {
    return new CharacterFilter() {
      @Override protected boolean isAllowed(char character) {
        return allowed.contains(String.valueOf(character));
      }
    };
  }

  /**
   * The pattern is matched against one character on its own and must match all of it, e.g.
   * "[0-9]".
   */
  public static CharacterFilter createFilter(final Pattern pattern) {
    return new CharacterFilter() {
      @Override protected boolean isAllowed(char character) {
        return pattern.matcher(String.valueOf(character)).matches();
      }
    };
  }

  public CharacterFilter() {
    // Do nothing
  }

  protected abstract boolean isAllowed(char character);

  @Override public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    boolean keepSource = true;
    StringBuilder sb = new StringBuilder(end - start);
    for (int i = start; i  <  end; i++) {
      char c = source.charAt(i);
      if (isAllowed(c))
        sb.append(c);
      else
        keepSource = false;
    }
    // Returning null tells the editor to accept the original text as it is, spans included.
    if (keepSource)
      return null;
    if (source instanceof Spanned) {
      SpannableString sp = new SpannableString(sb);
      Spanned spanned = (Spanned) source;
      for (Object span : spanned.getSpans(start, end, Object.class)) {
        int st = Math.max(spanned.getSpanStart(span), start);
        int en = Math.min(spanned.getSpanEnd(span), end);
        // Span ends are clipped to the range and then mapped by counting the kept characters
        // before them; for "a1b" with "ab" allowed, a span over 1..3 becomes 1..2 in "ab".
        sp.setSpan(span, filteredIndex(source, start, st), filteredIndex(source, start, en), spanned.getSpanFlags(span));
      }
      return sp;
    } else {
      return sb;
    }
  }

  /**
   * Rescans from start on every call, so the work grows with the number of spans times the range
   * length.
   */
  private int filteredIndex(CharSequence source, int start, int index) {
    int count = 0;
    for (int i = start; i < index; i++)
      if (isAllowed(source.charAt(i)))
        count++;
    return count;
  }
}
