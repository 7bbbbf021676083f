/*
 * Base app-widget provider that routes widget broadcasts and picks a layout for each widget from
 * its size. It keeps a list of live widget ids and enabled and disabled flags in a preferences
 * file named after the concrete class. onReceive registers ids on updates, turns resize broadcasts
 * that carry widgetspanx and widgetspany into an options change, and handles deletion of the last
 * widget itself. onAppWidgetOptionsChanged and the public updateWidget build a WidgetSizeInfo,
 * pick a layout through the subclass hooks and pass both to the abstract updateWidget. Each
 * widget's current layout lives in its own preferences file, which onDeleted removes, and access
 * to the provider file is synchronized on the class object.
 */
package com.welveza.android.appwidget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;

import com.welveza.android.text.font.FontManager;
import com.welveza.android.util.CollectionUtil;
import com.welveza.android.util.StringUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

@SuppressLint("ApplySharedPref")
public abstract class BaseAppWidgetProvider extends AppWidgetProvider {

    protected static final boolean IS_JELLY_BEAN = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    /**
     * From API 16 the framework's option keys are used, otherwise fixed keys. onTouchWizResize
     * writes under these same keys, so getWidgetSizeInfo reads its values back.
     */
    protected static final String OPTION_APPWIDGET_MIN_WIDTH = IS_JELLY_BEAN ? AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH : "appWidgetMinWidth";
    protected static final String OPTION_APPWIDGET_MIN_HEIGHT = IS_JELLY_BEAN ? AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT : "appWidgetMinHeight";
    protected static final String OPTION_TOUCHWIZ_SPAN_X = "widgetspanx";
    protected static final String OPTION_TOUCHWIZ_SPAN_Y = "widgetspany";

    /**
     * Key in each widget's own preferences file that holds the layout resource id last chosen for
     * it.
     */
    protected static final String PREF_CURRENT_LAYOUT = "l";

    @Override
    public void onReceive(Context context, Intent intent) {

        // process incoming widget updates
        Bundle extras = intent.getExtras();
        // Extras are dumped only in debug mode, nested bundles included.
        if (isDebugMode() && (extras != null)) {
            logBundleExtras("", extras);
        }

        // Takes the first id from the EXTRA_APPWIDGET_IDS array or from a single-id extra, or
        // INVALID_APPWIDGET_ID when there is none.
        int widgetId = getAppWidgetId(intent);

        // The platform update and the com.sec resize action share this branch, but only the
        // platform update adds the id to the stored list.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) || "com.sec.android.widgetapp.APPWIDGET_RESIZE".equals(intent.getAction())) {

            // update enabled widget ids
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
                registerWidgetId(context, widgetId);
            }

            // process update
            int touchWizSpanX = intent.getIntExtra(OPTION_TOUCHWIZ_SPAN_X, 0);
            int touchWizSpanY = intent.getIntExtra(OPTION_TOUCHWIZ_SPAN_Y, 0);
            // Both spans positive plus a real id means a resize. It is turned into an options
            // change and super.onReceive is skipped, so no normal update runs for it.
            if ((widgetId > 0) && ((touchWizSpanX > 0) && (touchWizSpanY > 0))) { // check for TouchWiz resize
                onTouchWizResize(context, intent, widgetId, touchWizSpanX, touchWizSpanY);
                return;
            }
            else if (intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS) == null) { // all widgets updating
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                int[] widgets = getCurrentAppWidgetIds(context);
                onUpdate(context, manager, widgets);
                return;
            }

        }
        else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
            // True only when the last widget was deleted and handleWidgetDeleted has already run
            // super.onReceive and onDisabled. Otherwise the broadcast falls through to super.
            if (handleWidgetDeleted(intent, context, widgetId)) {
                return;
            }
        }

        // process super
        super.onReceive(context, intent);

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] widgetIds) {

        super.onUpdate(context, manager, widgetIds);

        //iterate over widgets
        for (int i = widgetIds.length - 1; i >= 0 ; i--) {
            // Each widget is redrawn with null options and its stored layout, or the default
            // layout when none is stored.
            int widgetId = widgetIds[i];
            updateWidget(context, manager, widgetId, null);
        }

    }

    @CallSuper
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        // flag the provider as enabled and clear the disabled flag
        synchronized (getClass()) {
            // Shares the class lock with the id-list code. commit writes at once, hence the
            // ApplySharedPref suppression on the class.
            SharedPreferences prefs = getSharedPrefsForProvider(context);
            SharedPreferences.Editor editor = prefs.edit();
            // Setting "ren" keeps registerWidgetId from calling onEnabled again. Clearing "rdis"
            // lets the last-widget deletion path run once more later.
            editor.putBoolean("ren", true).putBoolean("rdis", false).commit();
        }

    }

    @CallSuper
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        // flag the provider as disabled and clear the enabled flag
        synchronized (getClass()) {
            SharedPreferences prefs = getSharedPrefsForProvider(context);
            SharedPreferences.Editor editor = prefs.edit();
            // Clearing "ren" makes the next registered update call onEnabled again, while "rdis"
            // stops handleWidgetDeleted from repeating the disable path.
            editor.putBoolean("rdis", true).putBoolean("ren", false).commit();
        }

    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // removing all preferences for deleted widgets
        for (int i = appWidgetIds.length - 1; i >= 0; i--) {
            // Only per-widget files are removed here; the provider's id list is trimmed in
            // handleWidgetDeleted.
            int appWidgetId = appWidgetIds[i];
            removeSharedPrefsForWidget(context, appWidgetId);
        }

    }

    /**
     * Spans become pixel estimates through calculateMinPxForCells; for example, 3 cells at density
     * 2 give 70*2*3 - 30*2 = 360 px. The spans are passed as well, and getWidgetSizeInfo prefers
     * them for the minimum cell counts.
     */
    protected void onTouchWizResize(Context context, Intent intent, int widgetId, int touchWizSpanX, int touchWizSpanY) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // re-fire update to propagate reflow rules
        Bundle options = new Bundle();
        options.putInt(OPTION_TOUCHWIZ_SPAN_X, touchWizSpanX);
        options.putInt(OPTION_TOUCHWIZ_SPAN_Y, touchWizSpanY);
        options.putInt(OPTION_APPWIDGET_MIN_WIDTH, calculateMinPxForCells(displayMetrics, touchWizSpanX));
        options.putInt(OPTION_APPWIDGET_MIN_HEIGHT, calculateMinPxForCells(displayMetrics, touchWizSpanY));

        onAppWidgetOptionsChanged(context, AppWidgetManager.getInstance(context), widgetId, options);

    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int widgetId, Bundle options) {
        // if null, widget somehow deleted without us knowing
        AppWidgetProviderInfo providerInfo = manager.getAppWidgetInfo(widgetId);
        // A null info means the host no longer knows this id, so nothing is stored or drawn.
        if (providerInfo == null) {
            return;
        }

        // setup and grab sizing info
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        WidgetSizeInfo widgetSizeInfo = getWidgetSizeInfo(displayMetrics, providerInfo, widgetId, options);

        // fetch layout and previous layout
        int newLayout = widgetSizeInfo == null ? getDefaultLayout(providerInfo) : getLayoutForSize(providerInfo, widgetSizeInfo);
        // If getWidgetSizeInfo yields null the default layout is used; otherwise the subclass
        // picks one from the size. The -1 default makes a widget with no stored layout count as
        // changed, so its first options change always stores one.
        int previousLayout = getCurrentLayout(context, widgetId, -1);

        // update the layout, and store it
        if (newLayout != previousLayout) {
            setCurrentLayout(context, widgetId, newLayout);
        }

        // update if the layout has changed, or forced to
        if (alwaysUpdateOnResize() || (newLayout != previousLayout)) {
            // alwaysUpdateOnResize is true unless overridden, so by default every options change
            // redraws, even when the layout stays the same.
            updateWidget(context, manager, widgetId, null, newLayout, widgetSizeInfo);
        }

    }

    /**
     * Minimums come from the options when present, else from providerInfo. Maximums come from the
     * API 16 max options, else equal the minimums. Cell counts use the spans when they are
     * positive, else calculateCellsForMinPx.
     */
    @TargetApi(16)
    @Nullable
    protected WidgetSizeInfo getWidgetSizeInfo(@NonNull DisplayMetrics displayMetrics, @Nullable AppWidgetProviderInfo providerInfo, int widgetId, @Nullable Bundle options) {

        // fail fast!
        if (providerInfo == null) {
            return null;
        }

        // look for the options from the provider info if not supplied

        // if the bundle is null, prepare an empty bundle to extract sizes
        if (options == null) {
            // An empty bundle makes every lookup below fall back to providerInfo or to the
            // minimums.
            options = new Bundle();
        }

        // TouchWiz
        long touchWizSpanX = options.getInt(OPTION_TOUCHWIZ_SPAN_X, 0);
        // A missing span reads as 0, which the cell calculation below treats as not supplied.
        long touchWizSpanY = options.getInt(OPTION_TOUCHWIZ_SPAN_Y, 0);

        // min size
        long minWidth = options.containsKey(OPTION_APPWIDGET_MIN_WIDTH)
                            ? options.getInt(OPTION_APPWIDGET_MIN_WIDTH, providerInfo.minWidth)
                            : providerInfo.minWidth;
        long minHeight = options.containsKey(OPTION_APPWIDGET_MIN_HEIGHT)
                            ? options.getInt(OPTION_APPWIDGET_MIN_HEIGHT, providerInfo.minHeight)
                            : providerInfo.minHeight;

        // max size
        long maxWidth = IS_JELLY_BEAN
                            ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, (int) minWidth)
                            : minWidth;
        // Before API 16 there are no max options, so the widget is treated as fixed at its minimum
        // size.
        long maxHeight = IS_JELLY_BEAN
                            ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, (int) minHeight)
                            : minHeight;

        // Example at density 2 with no spans and minWidth 250: (250 + 60) / 140 = 2.21, rounded up
        // to 3 cells. Max cells always come from the pixel sizes.
        Point minCells = new Point(touchWizSpanX > 0 ? (int) touchWizSpanX : calculateCellsForMinPx(displayMetrics, (int) minWidth),
                                    touchWizSpanY > 0 ? (int) touchWizSpanY : calculateCellsForMinPx(displayMetrics, (int) minHeight));
        Point maxCells = new Point(calculateCellsForMinPx(displayMetrics, (int) maxWidth), calculateCellsForMinPx(displayMetrics, (int) maxHeight));

        return new WidgetSizeInfo(new Point((int)minWidth, (int)minHeight), new Point((int)maxWidth, (int)maxHeight), minCells, maxCells);
    }

    @LayoutRes
    protected abstract int getDefaultLayout(@NonNull AppWidgetProviderInfo providerInfo);
    @LayoutRes
    protected abstract int getLayoutForSize(AppWidgetProviderInfo providerInfo, WidgetSizeInfo widgetSizeInfo);

    protected abstract void updateWidget(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, int widgetId, @Nullable Bundle options, @LayoutRes int layout, @Nullable WidgetSizeInfo widgetSizeInfo);

    public abstract boolean isDebugMode();

    protected int getAppWidgetId(Intent intent) {
        int[] widgets = getAppWidgetIds(intent);
        // Gives INVALID_APPWIDGET_ID when the intent names no widget.
        return widgets.length > 0 ? widgets[0] : AppWidgetManager.INVALID_APPWIDGET_ID;
    }

    @NonNull
    protected int[] getAppWidgetIds(Intent intent) {
        // The id array wins; otherwise the "widgetId" extra is tried, then EXTRA_APPWIDGET_ID. An
        // invalid id gives an empty array, so callers never get null.
        int[] extras = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        if (extras == null) { // wasn't in new format so just return id in array
            int id = intent.getIntExtra("widgetId", intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
            extras = id == AppWidgetManager.INVALID_APPWIDGET_ID ? new int[] {} : new int[] { id } ;
        }
        return extras;
    }

    @NonNull
    protected int[] getAppWidgetIds(@NonNull Context context) {
        // Asks the host for the ids bound to the concrete subclass's component;
        // handleWidgetDeleted compares against this list. A null result becomes an empty array.
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context, getClass());
        int[] ids = awm.getAppWidgetIds(cn);
        if (ids == null) {
            ids = new int[]{};
        }
        return ids;
    }

    @LayoutRes
    protected int getCurrentLayout(Context context, int widgetId, @LayoutRes int def) {
        // Read from the widget's own file; def is returned until setCurrentLayout has stored a
        // value.
        return getSharedPrefsForWidget(context, widgetId).getInt(PREF_CURRENT_LAYOUT, def);
    }

    protected void setCurrentLayout(Context context, int widgetId, @LayoutRes int layout) {
        putSharedPref(context, widgetId, PREF_CURRENT_LAYOUT, layout);
    }

    /**
     * Unlike onAppWidgetOptionsChanged, this reuses the stored layout instead of choosing one from
     * the size. options are passed through untouched and are separate from the host options used
     * for sizing.
     */
    public void updateWidget(Context context, @NonNull AppWidgetManager appWidgetManager, int widgetId, @Nullable Bundle options) {

        // if null, widget somehow deleted without us knowing
        AppWidgetProviderInfo providerInfo = appWidgetManager.getAppWidgetInfo(widgetId);
        if (providerInfo != null) {

            //get widget options
            Bundle widgetOptions = IS_JELLY_BEAN ? appWidgetManager.getAppWidgetOptions(widgetId) : null;

            // setup and grab sizing info
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // widgetOptions is null before API 16, so sizes then come from providerInfo alone.
            WidgetSizeInfo widgetSizeInfo = getWidgetSizeInfo(displayMetrics, providerInfo, widgetId, widgetOptions);

            // fetch layout
            @LayoutRes int newLayout = getCurrentLayout(context, widgetId, getDefaultLayout(providerInfo));

            // update the layout, and store it
            updateWidget(context, appWidgetManager, widgetId, options, newLayout, widgetSizeInfo);

        }

    }

    /**
     * Adds the id to the stored list once, skipping INVALID_APPWIDGET_ID, and reads "ren" under
     * the class lock.
     */
    private void registerWidgetId(@NonNull Context context, int widgetId) {
        boolean reenabled;

        synchronized (getClass()) {

            SharedPreferences prefs = getSharedPrefsForProvider(context);
            reenabled = prefs.getBoolean("ren", false);

            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                int[] widgets = loadWidgetIds(prefs);

                if (!CollectionUtil.contains(widgets, widgetId)) {
                    widgets = CollectionUtil.append(widgets, widgetId);
                    saveWidgetIds(prefs, widgets);
                }
            }

        }

        // not yet flagged as enabled
        if (!reenabled) {
            // Called after the lock is released. onEnabled takes the lock again for its own write
            // and sets "ren", so later updates skip this call.
            onEnabled(context);
        }

    }

    private boolean handleWidgetDeleted(@NonNull Intent intent, @NonNull Context context, int widgetId) {

        // Read from the host before the lock. While the delete broadcast is being handled, this
        // list can still hold the widget being deleted.
        int[] otherWidgets = getAppWidgetIds(context);
        boolean redisabled;

        synchronized (getClass()) {
            SharedPreferences prefs = getSharedPrefsForProvider(context);
            redisabled = prefs.getBoolean("rdis", false);

            int[] oldWidgetIds = loadWidgetIds(prefs);

            // An id missing from the stored list leaves the list unchanged.
            int index = CollectionUtil.indexOf(oldWidgetIds, widgetId);
            if (index != -1) {
                oldWidgetIds = CollectionUtil.removeAt(oldWidgetIds, index);
                saveWidgetIds(prefs, oldWidgetIds);
            }

        }

        // the only remaining widget is being deleted and the provider isn't flagged as disabled yet
        if (otherWidgets.length == 1 && otherWidgets[0] == widgetId && !redisabled) {
            // Example: host ids {7}, deleting 7, "rdis" false. super.onReceive handles the delete,
            // onDisabled sets "rdis", and the true result tells onReceive not to run super a
            // second time.
            super.onReceive(context, intent);
            onDisabled(context);
            return true;
        } // else, let it run through so the deletion can be completed

        return false;

    }

    protected int[] getCurrentAppWidgetIds(Context context) {
        SharedPreferences prefs = getSharedPrefsForProvider(context);
        return loadWidgetIds(prefs);
    }

    @NonNull
    private int[] loadWidgetIds(SharedPreferences prefs) {

        // Callers may already hold this lock; Java monitors are reentrant, so the nesting is
        // allowed.
        synchronized (getClass()) {

            // Parses the Arrays.toString form that saveWidgetIds writes: "[3, 17]" becomes "3,
            // 17", splits into two trimmed parts and yields {3, 17}. A missing value or "[]" gives
            // an empty array, and a non-numeric part throws NumberFormatException.
            String clean = prefs.getString("cids", "").replace("[", "").replace("]", "").trim();

            if (!StringUtil.isNotEmpty(clean)) { return new int[] {}; }

            String[] parts = clean.split(",");

            int[] result = new int[parts.length];
            for (int i = parts.length -1; i >= 0; i--) {
                String part = parts[i];
                result[i] = Integer.parseInt(part.trim());
            }
            return result;
        }

    }

    private void saveWidgetIds(SharedPreferences prefs, int[] widgetIds) {

        synchronized (getClass()) {
            // Stored as the Arrays.toString text that loadWidgetIds parses; an empty array becomes
            // "[]".
            String widgets = Arrays.toString(widgetIds);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("cids", widgets).commit();
        }
    }

    // cell sizes are approximated as 70dp per cell, less 30dp of padding

    protected int calculateMinPxForCells(DisplayMetrics displayMetrics, int cells) {
        // Example at density 2: 4 cells give 140*4 - 60 = 500 px.
        return (int) ((70 * displayMetrics.density) * cells - (30 * displayMetrics.density));
    }

    /**
     * Inverse of calculateMinPxForCells, rounding up. At density 2, 500 px gives (500 + 60) / 140
     * = 4 cells, 501 px gives 5, and 0 px still gives 1.
     */
    protected int calculateCellsForMinPx(DisplayMetrics displayMetrics, int px) {
        float den = 70 * displayMetrics.density;
        float val =  (px + (30 * displayMetrics.density));
        val /= den;
        return (int) Math.ceil(val);
    }

    /**
     * Override to return false so that onAppWidgetOptionsChanged redraws only when the layout
     * changes.
     */
    protected boolean alwaysUpdateOnResize() {
        return true;
    }

    /**
     * The fully qualified class name gives each subclass its own file for ids and flags.
     */
    protected String getSharedPrefsNameForProvider() {
        return getClass().getName();
    }
    protected SharedPreferences getSharedPrefsForProvider(@NonNull Context context) {
        return context.getSharedPreferences(getSharedPrefsNameForProvider(), Context.MODE_PRIVATE);
    }

    protected String getSharedPrefsNameForWidget(int widgetId) {
        // Per-widget file name, for example "w_42". It carries no provider name, and
        // removeSharedPrefsForWidget deletes by this same name.
        return "w_" + widgetId;
    }

    protected SharedPreferences getSharedPrefsForWidget(Context context, int widgetId) {
        return context.getSharedPreferences(getSharedPrefsNameForWidget(widgetId), Context.MODE_PRIVATE);
    }

    protected boolean removeSharedPrefsForWidget(Context context, int widgetId) {
        String fileName = getSharedPrefsNameForWidget(widgetId);

        // From API 24 the platform deletes the file; otherwise the XML file is deleted from
        // shared_prefs beside the files directory. Either way, false comes back when nothing was
        // deleted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.deleteSharedPreferences(fileName);
        }
        else { // shared preference files are stored as xml in the shared_prefs folder of the app data dir
            File dir = context.getFilesDir().getParentFile();
            File f = new File(StringUtil.joinSmart("/", true, true, dir, "shared_prefs", fileName + ".xml"));
            return f.delete();
        }
    }

    /**
     * Writes to the widget's own file with commit, so the value is on disk when this returns.
     */
    protected void putSharedPref(Context context, int widgetId, String name, int value) {
        SharedPreferences prefs = getSharedPrefsForWidget(context, widgetId);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(name, value).commit();
    }

    protected void putSharedPref(Context context, int widgetId, String name, String value) {
        SharedPreferences prefs = getSharedPrefsForWidget(context, widgetId);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name, value).commit();
    }

    /**
     * Pixel bounds of a widget plus rough cell counts from the 70dp-per-cell estimate. The min
     * cells may instead be the spans from a resize broadcast.
     */
    public static class WidgetSizeInfo {

        public final Point minPx;
        public final Point maxPx;
        public final Point minApproxCells;
        public final Point maxApproxCells;

        public WidgetSizeInfo(Point minPx, Point maxPx, Point minApproxCells, Point maxApproxCells) {
            this.minPx = minPx;
            this.maxPx = maxPx;
            this.minApproxCells = minApproxCells;
            this.maxApproxCells = maxApproxCells;
        }

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "WidgetSizeInfo(min: %s, max: %s, minApproxCells: %s, maxApproxCells: %s)", minPx, maxPx, minApproxCells, maxApproxCells);
        }

    }

    /**
     * Left-aligned, antialiased paint with subpixel text for drawing into widget bitmaps.
     */
    public static TextPaint createTextPaint(Typeface typeface, float textSize, int color) {
        TextPaint tp = new TextPaint();
        tp.setTypeface(typeface);
        tp.setTextSize(textSize);
        tp.setAntiAlias(true);
        tp.setSubpixelText(true);
        tp.setColor(color);
        tp.setTextAlign(Paint.Align.LEFT);
        return tp;
    }

    /**
     * Starts antialiased with subpixel text; the typeface and other styling come from
     * FontManager.applyFont for the style resource.
     */
    public static TextPaint createTextPaint(Context context, @StyleRes int fontStyle) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setSubpixelText(true);

        FontManager fm = FontManager.get();
        fm.applyFont(context, paint, fontStyle);

        return paint;
    }

    /**
     * StaticLayout sizes the bitmap and draws the laid-out lines, keeping line breaks and line
     * spacing. Empty text gives width 0, and Bitmap.createBitmap rejects that with
     * IllegalArgumentException.
     */
    public static Bitmap createTextBitmap(TextPaint paint, String text, float spacingAdd) {

        // Rounding up keeps the layout at least as wide as the text's desired width, so a single
        // line is not wrapped.
        int textWidth = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        StaticLayout nl = new StaticLayout(text, paint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1, spacingAdd, false);
        // The height adds spacingAdd once more below the layout; for example, a 40 px layout with
        // spacingAdd 4 gives a 44 px bitmap.
        Bitmap textBImg = Bitmap.createBitmap(nl.getWidth(), (int) (nl.getHeight() + spacingAdd), Bitmap.Config.ARGB_8888);
        Canvas textC = new Canvas(textBImg);

        nl.draw(textC);

        return textBImg;
    }

    private void logBundleExtras(String prefix, Bundle extras) {
        if (isDebugMode() && extras != null) {
            Set<String> keys = extras.keySet();
            for (Iterator<String> it = keys.iterator(); it.hasNext();) {
                String key = it.next();
                Object value = extras.get(key);
                // Top-level entries print with an empty prefix, such as " id: 5". A nested
                // bundle's entries get that bundle's key as their prefix.
                Log.d(getClass().getSimpleName(), String.format(Locale.ENGLISH, "%s %s: %s", prefix, key, value));

                if (value instanceof Bundle) {
                    logBundleExtras(key, (Bundle) value);
                }
            }
        }
    }

}
