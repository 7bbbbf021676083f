/*
 * Static helpers for the android.R.id.content container and for starting activities with custom
 * transitions.
 */
package com.welveza.android.util;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class ActivityUtil {

  private ActivityUtil() {
  }

  public static View getContentView(Activity activity) {
    return getContentView(activity.getWindow());
  }

  public static View getContentView(Window window) {
    return window.findViewById(android.R.id.content);
  }

  /**
   * Searches from the root of the given view's hierarchy.
   */
  public static View getContentView(View referenceView) {
    return referenceView.getRootView().findViewById(android.R.id.content);
  }

  public static View addToContentView(Activity activity, int viewRes) {
    ViewGroup root = (ViewGroup) getContentView(activity);
    // Passing root gives the view its layout params, and attachToRoot false makes inflate return
    // the view itself; it is then added by hand.
    View view = LayoutInflater.from(activity).inflate(viewRes, root, false);
    root.addView(view);
    return view;
  }

  public static void removeFromContentView(Activity activity, View view) {
    ViewGroup root = (ViewGroup) getContentView(activity);
    root.removeView(view);
  }

  /**
   * overridePendingTransition must come straight after startActivity so that it applies to this
   * transition.
   */
  public static void startActivity(Activity activity, Intent intent, int nextAnim, int prevAnim) {
    activity.startActivity(intent);
    activity.overridePendingTransition(nextAnim, prevAnim);
  }

  public static void startActivity(Activity activity, Class<? extends Activity> activityClass, int nextAnim, int prevAnim) {
    startActivity(activity, new Intent(activity, activityClass), nextAnim, prevAnim);
  }

  /**
   * The new activity starts with the given animations before this one finishes.
   */
  public static void startActivityAndFinish(Activity activity, Class<? extends Activity> activityClass, int nextAnim, int prevAnim) {
    startActivity(activity, activityClass, nextAnim, prevAnim);
    activity.finish();
  }

  public static void startActivityAndFinish(Activity activity, Intent intent, int nextAnim, int prevAnim) {
    startActivity(activity, intent, nextAnim, prevAnim);
    activity.finish();
  }
}
