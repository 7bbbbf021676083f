/*
 * Handles touches on text links, clicking a link on release and selecting its text on press. It
 * also finds clickable spans wrapped in another CharacterStyle. If a click throws
 * ActivityNotFoundException, the exception goes to a MovementListener and the listener's answer
 * becomes the touch result.
 */
package com.welveza.android.text.input;

import android.content.ActivityNotFoundException;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkMovementMethodSafe extends LinkMovementMethod {
  private static LinkMovementMethodSafe instance;

  /**
   * Built on first use with a listener that always answers false.
   */
  public static LinkMovementMethodSafe getInstance() {
    if (instance == null) {
      instance = new LinkMovementMethodSafe(new SimpleMovementListener());
    }
    return instance;
  }

  public interface MovementListener {
    boolean onLinkMovementMethodNotSupported(ActivityNotFoundException e);
  }

  private static class SimpleMovementListener implements MovementListener {
    @Override public boolean onLinkMovementMethodNotSupported(ActivityNotFoundException e) {
      return false;
    }
  }

  private MovementListener listener;
  public LinkMovementMethodSafe(MovementListener listener) {
    if (listener == null)
      throw new NullPointerException("MovementListener cannot be null");
    this.listener = listener;
  }

  /**
   * Only press and release get the custom handling; other actions go straight to the base class.
   */
  @Override public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
    try {
      boolean forward = false;
      int action = event.getAction();

      if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Converts view coordinates to layout coordinates, e.g. touch x 50, left padding 10 and
        // scroll 5 give 45.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        ClickableSpan[] link = null;
        CharacterStyle linkSpan = null;
        // CharacterStyle.getUnderlying returns the span itself unless it wraps another, so both
        // plain and wrapped ClickableSpans match; only the first found is used.
        CharacterStyle[] cs = buffer.getSpans(off, off, CharacterStyle.class);
        for (CharacterStyle c: cs) {
          if (c.getUnderlying() instanceof ClickableSpan) {
            link = new ClickableSpan[]{(ClickableSpan) c.getUnderlying()};
            linkSpan = c;
            break;
          }
        }

        if (link != null && link.length != 0) {
          if (action == MotionEvent.ACTION_UP) {
            link[0].onClick(widget);
          } else if (action == MotionEvent.ACTION_DOWN) {
            // The selection covers the outer span found, not the wrapped one.
            Selection.setSelection(buffer,
                buffer.getSpanStart(linkSpan),
                buffer.getSpanEnd(linkSpan));
          }
          forward = true;
        } else {
          // A touch away from any link clears the selection, and the event still goes to the base
          // class.
          Selection.removeSelection(buffer);
        }
      }

      // A handled link skips the base class entirely.
      return forward || super.onTouchEvent(widget, buffer, event);
    } catch (ActivityNotFoundException e) {
      return listener.onLinkMovementMethodNotSupported(e);
    }
  }
}
