package com.welveza.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public class DisplayUtil {
    private static Boolean softNavigationBarCache;

    private DisplayUtil() {}

    public static boolean isInPortraitMode(Resources resources) {
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Returns a {@link Point} representing the size of the default display
     *
     * @param activity A reference to the parent activity
     * @param real True if the real (unscaled) size is desired, false to get the current UI size
     */
    public static Point getDisplaySize(Activity activity, boolean real) {
        return getDisplaySize(activity.getWindowManager().getDefaultDisplay(), real);
    }

    /**
     * Returns a {@link Point} representing the size of the default display
     *
     * @param context A context (with access to a window manager)
     * @param real True if the real (unscaled) size is desired, false to get the current UI size
     * @return A point with the screen size
     */
    public static Point getDisplaySize(Context context, boolean real) {
        return getDisplaySize(getWindowManager(context).getDefaultDisplay(), real);
    }

    public static Point getDisplaySize(Display display, boolean real) {
        Point size = new Point();
        // Below API 17 there is no getRealSize, so "real" silently falls back to the current UI
        // size.
        if (real && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }
        return size;
    }

    public static int getStatusBarHeight(Resources resources) {
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the platform lacks this dimen, and the height then stays 0.
        int statusBarHeightResourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightResourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(statusBarHeightResourceId);
        }

        return statusBarHeight;
    }

    /**
     * Checks if the device has a soft navigation bar (like on Nexus/Pixel devices) by using three
     * checks that together will determine if there is a navigation bar.
     *
     * @return true if the device has a navigation bar, false otherwise.
     */
    public static boolean hasSoftNavigationBar(Context context) {
        // The first result is cached, including the orientation at that moment, and is never
        // recomputed. The method is not synchronized, so concurrent first calls may each compute
        // it.
        if (softNavigationBarCache == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);

                // For devices with API >= 14, check if it has a permanent menu key or
                // a physical home key, and it has a soft navigation bar only if it doesn't.
                boolean hasSoftNavigationBar = !ViewConfiguration.get(context).hasPermanentMenuKey()
                        && !hasHomeKey;

                // Will hit this on portrait mode and devices that always show the navigation
                // bar (like Nexus/Pixel devices), but not on devices that never show it.
                boolean inPortraitMode = isInPortraitMode(context.getResources());
                int navigationBarHeight = getNavigationBarHeight(context);
                int realDisplaySize = inPortraitMode ? getDisplaySize(context, true).y : getDisplaySize(context, true).x;
                int displaySize = inPortraitMode ? getDisplaySize(context, false).y : getDisplaySize(context, false).x;
                // Example: a portrait real height of 1920 and an app height of 1794 leave 126,
                // which must equal the bar height exactly. A bar height of 0 never counts.
                boolean navSizeWorksForSoftNavigation = navigationBarHeight != 0 &&
                        navigationBarHeight == realDisplaySize - displaySize;

                // If it meets the above conditions, or it has a soft menu bar, it has a soft nav bar.
                softNavigationBarCache = navSizeWorksForSoftNavigation || hasSoftNavigationBar;
            }
            else {
                // Below API 14 a soft navigation bar is always reported as absent.
                softNavigationBarCache = false;
            }
        }
        return softNavigationBarCache;
    }

    public static int getNavigationBarSize(Context context) {
        // Devices without a soft bar report 0 even if the platform defines a bar height.
        return hasSoftNavigationBar(context) ? getNavigationBarHeight(context) : 0;
    }

    private static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        boolean inPortraitMode = isInPortraitMode(resources);
        String navigationBarHeightResourceName = inPortraitMode
                ? "navigation_bar_height"
                : "navigation_bar_height_landscape";
        int navigationBarHeightResourceId =
                ResourceUtil.getAndroidIdentifier(navigationBarHeightResourceName, "dimen");
        if (navigationBarHeightResourceId == 0) {
            // In landscape, when no landscape dimen exists, the portrait dimen is used. If neither
            // exists, the result is 0.
            if (!inPortraitMode) {
                navigationBarHeightResourceName = "navigation_bar_height";
                navigationBarHeightResourceId =
                        ResourceUtil.getAndroidIdentifier(navigationBarHeightResourceName, "dimen");
            }
        }

        return navigationBarHeightResourceId == 0 ?
                0 : resources.getDimensionPixelSize(navigationBarHeightResourceId);
    }

}
