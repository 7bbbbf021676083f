/*
 * Finds action bar views by id and restyles the title, either with the font from the theme's title
 * text style or with a text size fitted to the title's width. Each lookup tries the platform id
 * first and then two app id names. Action bar height comes from the theme's actionBarSize.
 */
package com.welveza.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.welveza.android.async.ResultCallback;
import com.welveza.android.text.font.FontManager;

public class ActionBarUtil {
  private static final String TAG = "ActionBarUtil";

  private ActionBarUtil() {}

  public static final void applyFontToTitle(Window window) {
    TextView title = getActionBarTitle(window);
    if (title != null) {
      Context context = window.getContext();
      TypedValue typedValue = new TypedValue();
      Resources.Theme theme = context.getTheme();

      int styleAttr;
      // API 11 and later use the framework attribute; older versions resolve the attribute of the
      // same name through ResourceUtil.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        if (theme.resolveAttribute(android.R.attr.actionBarStyle, typedValue, true))
          styleAttr = typedValue.resourceId;
        else
          styleAttr = 0;
      } else {
        if (theme.resolveAttribute(ResourceUtil.getIdentifier(window.getContext(), "actionBarStyle", "attr"), typedValue, true))
          styleAttr = typedValue.resourceId;
        else
          styleAttr = 0;
      }

      // Without a resolved action bar style, the title is left untouched.
      if (styleAttr != 0) {
        TypedArray a = theme.obtainStyledAttributes(styleAttr, new int[]{
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? android.R.attr.titleTextStyle : ResourceUtil.getIdentifier(window.getContext(), "titleTextStyle", "attr")
        });
        // This is 0 when the style sets no title text style, and it is passed to FontManager as
        // is.
        int titleStyle = a.getResourceId(0, 0);
        a.recycle();
        FontManager.get().applyFont(title, titleStyle);
      }
    }
  }

  public static final ViewGroup getActionBarContainer(Window window) {
    return (ViewGroup) getActionBarView(window, "action_bar", "action_bar", "abc_action_bar");
  }

  /**
   * Returns pixels, e.g. 56dp at a density of 2 gives 112, or 0 when the attribute does not
   * resolve.
   */
  public static int getActionBarHeight(Context context) {
    TypedValue typedValue = new TypedValue();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true))
        return TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
    } else {
      if (context.getTheme().resolveAttribute(ResourceUtil.getIdentifier(context, "actionBarSize", "attr"), typedValue, true))
        return TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
    }
    return 0;
  }

  public static final TextView getActionBarTitle(Window window) {
    return (TextView) getActionBarView(window, "action_bar_title", "action_bar_title", "abc_action_bar_title");
  }

  /**
   * The first id that finds a view wins, and null means none matched; callers cast the result, so
   * a view of another type throws ClassCastException.
   */
  public static final View getActionBarView(Window window, String frameworkName, String appCompatName1, String appCompatName2) {
    View view;
    if ((view = window.findViewById(ResourceUtil.getAndroidIdentifier(frameworkName, "id"))) != null)
      return view;
    else if ((view = window.findViewById(ResourceUtil.getIdentifier(window.getContext(), appCompatName1, "id"))) != null)
      return view;
    else if ((view = window.findViewById(ResourceUtil.getIdentifier(window.getContext(), appCompatName2, "id"))) != null)
      return view;
    return null;
  }

  /**
   * text is only measured, never set on the title, and sizing waits until ViewUtil.getViewSize
   * passes the title's size as a Point.
   */
  public static final void scaleActionbarText(Window window, CharSequence text, final int minFontSize, final int maxFontSize) {
    final TextView title = getActionBarTitle(window);
    if (title != null) {
      final CharSequence filtText = text;
      ViewUtil.getViewSize(title, new ResultCallback() {
        @Override public void onResult(Object object) {
          applyResizedText((Point) object);
        }
        public void applyResizedText(Point point) {
          // Horizontal padding is taken out, so the fit uses the text area only.
          int width = point.x - title.getPaddingLeft() - title.getPaddingRight();
          int size = (int) Math.floor(ViewUtil.calcFontSizeToFitWidth(title, filtText.toString(), width));

          // Clamped in pixels, e.g. min 12 and max 24 turn 30 into 24 and 8 into 12.
          int fontSize = Math.max(Math.min(size, maxFontSize), minFontSize);
          title.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }
      });
    }
  }
}
