/*
 * Provides a base widget provider that keeps its own list of bound widget ids and its
 * enabled/disabled flags in a SharedPreferences file for the provider, and stores each widget's
 * chosen layout in a file for that widget. onReceive sorts incoming broadcasts. Updates record the
 * id and fire onEnabled once. Launcher resize broadcasts given in cells become an options change.
 * Deletions fire onDisabled only when the manager's last bound id goes. Options changes map the
 * widget's size to a layout through getLayoutForSize, store it, and call the abstract
 * updateWidget, while companion helpers build text paints and render text into bitmaps.
 */
package com.welveza.core4.appwidget

import android.annotation.TargetApi
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.DisplayMetrics
import android.util.Log

import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes


import java.io.File
import java.util.Locale
import com.welveza.core4.extensions.applyStyle

/**
 * A base [AppWidgetProvider] which adds some auxiliary methods and works around some
 * inconsistencies in the widget broadcasts. This is achieved by :-
 *
 * (1) Maintaining its own list of current appWidgetIds
 * (2) Handling the Samsung Touchwiz-specific extra key of 'widgetId'
 * (3) Invoking [onEnabled]/[onDisabled] only under sensible scenarios
 *
 * Sub-classes can provide different layouts based on the size of the widget.
 */
abstract class BaseAppWidgetProvider : AppWidgetProvider() {

    companion object {

        /**
         * Always true, so the code below always reads max sizes from the options bundle and
         * options from AppWidgetManager, never falling back to min sizes or an empty Bundle.
         */
        val IS_JELLY_BEAN = true

        /**
         * Alternative extra key for a single widget id; getAppWidgetIds(Intent) checks it before
         * the standard EXTRA_APPWIDGET_ID.
         */
        private const val EXTRA_WIDGET_ID_SAMSUNG = "widgetId"

        // Some usual options that providers may want to take into account (with usual interpretation)
        val OPTION_TOUCHWIZ_SPAN_X = "widgetspanx"
        /**
         * Span values are launcher cell counts starting at 1, so both onReceive and
         * getWidgetSizeInfo treat 0 as absent.
         */
        val OPTION_TOUCHWIZ_SPAN_Y = "widgetspany"
        /**
         * getWidgetSizeInfo reads these keys from the options bundle and falls back to the
         * provider info's minWidth and minHeight when a key is absent.
         */
        val OPTION_APPWIDGET_MIN_WIDTH = "appWidgetMinWidth"
        val OPTION_APPWIDGET_MIN_HEIGHT = "appWidgetMinHeight"

        /**
         * Creates a [Bitmap] of text
         */
        fun createTextBitmap(textPaint: TextPaint, text: String, lineSpacingExtra: Float): Bitmap {
            // Measures the text without wrapping and rounds up, so a line measuring 101.3 px gets
            // a 102 px layout and is not wrapped; explicit newlines still start new lines.
            val desiredWidth = Layout.getDesiredWidth(text, textPaint);
            val boundedWidth = kotlin.math.ceil(desiredWidth).toInt();

            val layout = StaticLayout(
                text,
                textPaint,
                boundedWidth,
                Layout.Alignment.ALIGN_NORMAL,
                1.0f,
                lineSpacingExtra,
                false
            );

            // The height adds lineSpacingExtra once more and truncates to Int, e.g. layout height
            // 60 and extra 4.5 give a 64 px bitmap; unpainted ARGB_8888 pixels stay transparent.
            val bitmap = Bitmap.createBitmap(
                layout.width,
                (layout.height + lineSpacingExtra).toInt(),
                Bitmap.Config.ARGB_8888
            );
            val canvas = Canvas(bitmap);
            // Draws the laid-out lines, keeping line breaks and line spacing.
            layout.draw(canvas);

            return bitmap;
        }

        /**
         * Create a [TextPaint] with Antialias and sub-pixel text enabled.
         */
        @JvmOverloads
        fun createTextPaint(context: Context, @StyleRes styleResId: Int) : TextPaint {
            // Anti-aliasing comes from the constructor flag; the style resource is applied
            // afterwards through the applyStyle extension.
            val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.isSubpixelText = true;
            textPaint.applyStyle(context, null, 0, styleResId, null)
            return textPaint;
        }

        /**
         * Create a [TextPaint] with Antialias and sub-pixel text enabled.
         */
        @JvmOverloads
        fun createTextPaint(
            typeFace: Typeface,
            textSize: Float,
            textColour: Int
        ) : TextPaint {
            // Unlike the style-based overload, every property comes from the arguments; left
            // alignment makes drawText anchor text at the given x.
            val textPaint = TextPaint();
            textPaint.typeface = typeFace;
            textPaint.textSize = textSize;
            textPaint.isAntiAlias = true;
            textPaint.isSubpixelText = true;
            textPaint.color = textColour;
            textPaint.textAlign = Paint.Align.LEFT;
            return textPaint;
        }

        /**
         * Provider-level keys: two flags recording whether onEnabled or onDisabled ran last, and
         * the tracked id list stored as an IntArray.contentToString string such as "[4, 7]".
         */
        private const val PREF_RECEIVED_ENABLED = "ren";
        private const val PREF_RECEIVED_DISABLED = "rdis";
        private const val PREF_CURRENT_IDS = "cids";

        //---- CURRENT LAYOUT --------------------------------------------------------------------

        val PREF_CURRENT_LAYOUT = "l";

    }

    //==== ABSTRACT =========================================================================================

    abstract fun isDebugMode(): Boolean;

    /**
     * Fallback layout, used when no size info is available or no layout has been stored for a
     * widget yet.
     */
    @LayoutRes
    abstract fun getDefaultLayout(appWidgetProviderInfo: AppWidgetProviderInfo): Int

    /**
     * Chooses a layout for a computed size; onAppWidgetOptionsChanged calls it whenever
     * getWidgetSizeInfo returns a value.
     */
    @LayoutRes
    abstract fun getLayoutForSize(appWidgetProviderInfo: AppWidgetProviderInfo, widgetSizeInfo: WidgetSizeInfo): Int

    /**
     * Does the actual rendering of one widget with the stored or newly chosen layout; resize paths
     * pass null options.
     */
    abstract fun updateWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        options: Bundle?,
        @LayoutRes layout: Int,
        sizeInfo: WidgetSizeInfo?
    );

    /**
     * When false, onAppWidgetOptionsChanged calls updateWidget only if the chosen layout differs
     * from the stored one.
     */
    open fun alwaysUpdateOnResize() : Boolean {
        return true;
    }

    //==== PRIVATE ======================================================================================

    private fun ensureDisabledAndIdRemoved(
        intent: Intent,
        context: Context,
        appWidgetId: Int
    ) : Boolean {
        // Snapshot of the ids AppWidgetManager still lists, taken before the tracked list is
        // edited; it decides whether this deletion is the last one.
        val appWidgetIds = getAppWidgetIds(context)

        val receivedDeletedBefore: Boolean
        // Locks on the subclass's Class object so receivers of the same provider in this process
        // don't interleave the read-modify-write of the id list.
        synchronized(this.javaClass) {
            val pref = getSharedPrefsForProvider(context)
            receivedDeletedBefore = pref.getBoolean(PREF_RECEIVED_DISABLED, false)
            val currentWidgetIds = getCurrentAppWidgetIds(pref).toMutableList()
            val indexOfId = currentWidgetIds.indexOf(appWidgetId)
            // An id not in the list leaves the stored string untouched, so repeated deletion
            // broadcasts cause no write.
            if (indexOfId != -1) {
                currentWidgetIds.removeAt(indexOfId)
                setCurrentAppWidgetIds(pref, currentWidgetIds.toIntArray())
            }
        }

        // If there is exactly one remaining, and it's this one being deleted, and we haven't
        // received disabled before, then dispatch the broadcast and notify onDisabled.
        if (appWidgetIds.size == 1 && appWidgetIds.get(0) == appWidgetId && !receivedDeletedBefore) {
            // Dispatching here runs onDeleted, which removes the widget's own preferences file,
            // before onDisabled sets the disabled flag; returning true stops onReceive from
            // dispatching the same broadcast again.
            super.onReceive(context, intent)
            onDisabled(context)
            return true;
        }
        // Returning false makes onReceive pass the broadcast to the superclass itself.
        return false;
    }

    private fun ensureEnabledAndIdAdded(
        context: Context,
        appWidgetId: Int
    ) {
        // The flag is read inside the lock, but onEnabled runs outside it, after the id has been
        // recorded.
        val receivedEnabledBefore: Boolean
        synchronized(this.javaClass) {
            val pref = getSharedPrefsForProvider(context)
            receivedEnabledBefore = pref.getBoolean(PREF_RECEIVED_ENABLED, false)
            // An update with no usable id still gets the onEnabled check, but nothing is added to
            // the list.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                val currentWidgetIds = getCurrentAppWidgetIds(pref)
                val indexOfId = currentWidgetIds.indexOf(appWidgetId)
                if (indexOfId < 0) { // Doesn't contain
                    // Builds an array one longer than the list: existing indices copy the stored
                    // ids and the extra last slot falls through getOrElse to the new id, so [3, 5]
                    // plus 9 gives [3, 5, 9].
                    val appendedWidgetIds = Array<Int>(currentWidgetIds.size + 1) { i ->
                        currentWidgetIds.getOrElse(i) { appWidgetId }
                    }.toIntArray()
                    setCurrentAppWidgetIds(pref, appendedWidgetIds)
                }
            }
        }
        // Fires until onEnabled stores its flag; onDisabled clears that flag, so the first widget
        // after a full removal triggers onEnabled again.
        if (!receivedEnabledBefore) {
            onEnabled(context)
        }
    }

    /**
     * Logs each extra as prefix, key and value, and recurses into nested bundles using the parent
     * key as the prefix.
     */
    private fun printBundle(prefix: String, bundle: Bundle?) {
        if (isDebugMode() && bundle != null) {
            val keys = bundle.keySet()
            for (key in keys) {
                val value = bundle[key]
                Log.d(this.javaClass.simpleName, String.format(Locale.ENGLISH, "%s %s: %s", prefix, key, value))
                if (value is Bundle) {
                    printBundle(key, value)
                }
            }
        }
    }

    private fun getCurrentAppWidgetIds(
        sharedPreferences: SharedPreferences
    ) : IntArray {
        synchronized(this.javaClass) {
            // The empty default keeps the non-null assertion valid before anything has been
            // stored.
            val current = sharedPreferences.getString(PREF_CURRENT_IDS, "")!!
            // Strips the brackets written by contentToString and splits on commas: "[4, 7]"
            // becomes 4 and 7, and "[]" ends up blank and yields an empty array; a non-numeric
            // entry makes toInt throw NumberFormatException.
            val preSquare = current.replace("[", "")
            val preEnd = preSquare.replace("]", "")
            val str = preEnd.trim();
            if (str.isBlank()) {
                return IntArray(0)
            }
            val strings = str.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            return strings
                .map { it.trim().toInt() }
                .toIntArray()
        }
    }

    private fun setCurrentAppWidgetIds(
        preferences: SharedPreferences,
        ids: IntArray
    ) {
        synchronized(this.javaClass) {
            // Uses commit rather than apply, so the write completes before the lock is released.
            preferences.edit()
                .putString(PREF_CURRENT_IDS, ids.contentToString())
                .commit()
        }
    }

    /**
     * Approximates the number of launcher cells needed to hold the given size in px.
     */
    fun calculateCellsForMinPx(
        displayMetrics: DisplayMetrics,
        px: Int
    ): Int {
        // Adds padding, divides by the column width and rounds up: at density 2, 250 px gives (250
        // + 60) / 140 = 2.21, so 3 cells.
        val paddingX = 30 * displayMetrics.density
        val minColWidthPx = 70f * displayMetrics.density
        return Math.ceil(((px + paddingX) / minColWidthPx).toDouble()).toInt()
    }

    fun calculateMinPxForCells(
        displayMetrics: DisplayMetrics,
        cells: Int
    ): Int {
        // Inverse of calculateCellsForMinPx: at density 2, 3 cells give 3 * 140 - 60 = 360 px,
        // which maps back to exactly 3 cells.
        val minColWidthPx = 70 * displayMetrics.density
        var paddingX = 30 * displayMetrics.density
        return (cells * minColWidthPx - paddingX).toInt()
    }

    /**
     * Returns INVALID_APPWIDGET_ID when the intent names no id.
     */
    fun getAppWidgetId(intent: Intent) : Int {
        val appWidgetIds = getAppWidgetIds(intent)
        return appWidgetIds.firstOrNull() ?: AppWidgetManager.INVALID_APPWIDGET_ID;
    }

    /**
     * Gets an array for [AppWidgetProvider], and otherwise a single item for Samsung.
     */
    fun getAppWidgetIds(intent: Intent) : IntArray {
        // An id array extra takes precedence; otherwise the alternative single-id key is read,
        // defaulting to the standard single-id extra, which in turn defaults to
        // INVALID_APPWIDGET_ID.
        intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)?.let {
            return it;
        } ?: run {
            val intExtra = intent.getIntExtra(
                EXTRA_WIDGET_ID_SAMSUNG,
                intent.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID
                )
            )
            // An invalid single id yields an empty array rather than a one-element array.
            return if (intExtra == AppWidgetManager.INVALID_APPWIDGET_ID) IntArray(
                0
            ) else intArrayOf(intExtra)
        }
    }

    /**
     * Returns the ids AppWidgetManager has bound to this concrete subclass, unlike
     * getCurrentAppWidgetIds(Context), which returns the list kept in preferences.
     */
    fun getAppWidgetIds(context: Context) : IntArray {
        val appWidgetIds = AppWidgetManager.getInstance(context)
            .getAppWidgetIds(ComponentName(context, this.javaClass))
        return appWidgetIds ?: IntArray(0)
    }

    fun getCurrentAppWidgetIds(context: Context) : IntArray {
        return getCurrentAppWidgetIds(getSharedPrefsForProvider(context))
    }

    @LayoutRes
    fun getCurrentLayout(
        context: Context,
        widgetId: Int,
        @LayoutRes defValue: Int
    ): Int {
        // Callers pass -1 to detect a widget with no stored layout, or the default layout to fall
        // back on it.
        return getSharedPrefsForWidget(context, widgetId)
            .getInt(PREF_CURRENT_LAYOUT, defValue);
    }

    /**
     * One file per provider class, named after the subclass, holds the two flags and the id list.
     */
    fun getSharedPrefsForProvider(context: Context): SharedPreferences {
        return context.getSharedPreferences(getSharedPrefsNameForProvider(), Context.MODE_PRIVATE);
    }

    fun getSharedPrefsForWidget(
        context: Context,
        widgetId: Int
    ): SharedPreferences {
        // Files for single widgets are named only by id, e.g. w_42, and onDeleted removes them.
        return context.getSharedPreferences(getSharedPrefsNameForWidget(widgetId), Context.MODE_PRIVATE);
    }

    fun getSharedPrefsNameForProvider(): String {
        return this.javaClass.name;
    }

    fun getSharedPrefsNameForWidget(widgetId: Int): String {
        return "w_" + widgetId;
    }

    /**
     * Works out the widget size in px and approximate cells from the options, using the extras
     * names specified e.g. [OPTION_APPWIDGET_MIN_WIDTH]
     */
    @TargetApi(16)
    fun getWidgetSizeInfo(
        displayMetrics: DisplayMetrics,
        providerInfo: AppWidgetProviderInfo?,
        widgetId: Int,
        options: Bundle = Bundle()
    ) : WidgetSizeInfo? {
        // Without provider info there is no fallback for the minimum sizes, so no size info is
        // produced.
        providerInfo ?: run {
            return null;
        }

        // Spans default to 0, meaning absent; each min size comes from the options when its key is
        // present and from the provider info otherwise.
        var spanX = options.getInt(OPTION_TOUCHWIZ_SPAN_X, 0);
        var spanY = options.getInt(OPTION_TOUCHWIZ_SPAN_Y, 0);

        var minWidth = if (options.containsKey(OPTION_APPWIDGET_MIN_WIDTH)) options.getInt(
            OPTION_APPWIDGET_MIN_WIDTH, providerInfo.minWidth) else providerInfo.minWidth;
        var minHeight = if (options.containsKey(OPTION_APPWIDGET_MIN_HEIGHT)) options.getInt(
            OPTION_APPWIDGET_MIN_HEIGHT, providerInfo.minHeight) else providerInfo.minHeight;

        // Max sizes default to the min sizes when the bundle lacks them, as in the bundles built
        // by onTouchWizResize.
        var maxWidth = if (IS_JELLY_BEAN) options.getInt("appWidgetMaxWidth", minWidth) else minWidth;
        var maxHeight = if (IS_JELLY_BEAN) options.getInt("appWidgetMaxHeight", minHeight) else minHeight;

        // Missing spans are estimated from the min size, e.g. at density 2 a minHeight of 110
        // gives (110 + 60) / 140 = 1.21, rounded up to 2 cells.
        if (spanX <= 0) spanX = calculateCellsForMinPx(displayMetrics, minWidth);
        if (spanY <= 0) spanY = calculateCellsForMinPx(displayMetrics, minHeight);

        // Max cells are always estimated from the max px, even when spans were supplied.
        return WidgetSizeInfo(
            Point(minWidth, minHeight),
            Point(maxWidth, maxHeight),
            Point(spanX, spanY),
            Point(calculateCellsForMinPx(displayMetrics, maxWidth), calculateCellsForMinPx(displayMetrics, maxHeight))
        );
    }

    /**
     * Called when the widget options change (e.g. on resize). Works out the layout for the new
     * size, stores it if it changed, and updates the widget.
     */
    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        val widgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
        widgetInfo?.let { providerInfo ->

            // Working out the size and layout (these values are rough)
            val res = context.getResources();
            val displayMetrics = res.getDisplayMetrics();

            val widgetSizeInfo = getWidgetSizeInfo(
                displayMetrics,
                widgetInfo,
                appWidgetId,
                newOptions
            );
            // Falls back to the default layout only when getWidgetSizeInfo returned null.
            val newLayout = widgetSizeInfo?.let { getLayoutForSize(providerInfo, it) } ?: getDefaultLayout(providerInfo);
            // The -1 default makes a widget with no stored layout always count as changed, so it
            // gets both a stored layout and an update.
            val currentLayout = getCurrentLayout(context, appWidgetId, -1);
            if (newLayout != currentLayout) {
                setCurrentLayout(context, appWidgetId, newLayout);
            }

            // Update if the layout has changed (or was unassigned), or always if configured to
            if (alwaysUpdateOnResize() || newLayout != currentLayout) {
                // Options are passed as null; the size info already carries the sizes read from
                // newOptions.
                updateWidget(context, appWidgetManager, appWidgetId, null, newLayout, widgetSizeInfo);
            }
        }
    }

    override fun onDeleted(
        context: Context,
        appWidgetIds: IntArray
    ) {
        // After the platform callback, each deleted widget's own preferences file is removed;
        // ensureDisabledAndIdRemoved prunes the tracked id list separately.
        super.onDeleted(context, appWidgetIds)
        for (i in appWidgetIds.indices.reversed()) {
            removeSharedPrefsForWidget(context, appWidgetIds[i])
        }
    }

    /**
     * [AppWidgetProvider.onDisabled] and [AppWidgetProvider.onEnabled] are invoked on (1)
     * the last deletion of a widgetId for this provider, and (2) the first creation of a
     * widgetId for this provider.
     */
    @CallSuper
    override fun onDisabled(context: Context) {
        // Sets disabled and clears enabled in one commit, so the next update broadcast fires
        // onEnabled again.
        super.onDisabled(context)
        synchronized(this.javaClass) {
            getSharedPrefsForProvider(context).edit()
                .putBoolean(PREF_RECEIVED_DISABLED, true)
                .putBoolean(PREF_RECEIVED_ENABLED, false)
                .commit()
        }
    }

    /**
     * [AppWidgetProvider.onDisabled] and [AppWidgetProvider.onEnabled] are invoked on (1)
     * the last deletion of a widgetId for this provider, and (2) the first creation of a
     * widgetId for this provider.
     */
    @CallSuper
    override fun onEnabled(context: Context) {
        // Mirrors onDisabled: it marks enabled and clears disabled, so the next last deletion can
        // fire onDisabled.
        super.onEnabled(context)
        synchronized(this.javaClass) {
            getSharedPrefsForProvider(context).edit()
                .putBoolean(PREF_RECEIVED_ENABLED, true)
                .putBoolean(PREF_RECEIVED_DISABLED, false)
                .commit()
        }
    }

    override fun onReceive(
        context: Context,
        intent: Intent
    ) {
        if (isDebugMode()) {
            intent.extras?.let { printBundle("", it) };
        }

        val widgetId = getAppWidgetId(intent)

        val isUpdate = AppWidgetManager.ACTION_APPWIDGET_UPDATE == intent.action
        // This launcher-specific resize action is handled like an update, except that it does not
        // register the id.
        val isResize = "com.sec.android.widgetapp.APPWIDGET_RESIZE" == intent.action
        val isDelete = AppWidgetManager.ACTION_APPWIDGET_DELETED == intent.action
        if (isUpdate || isResize) {
            // Make sure onEnabled has been dispatched and the id is tracked
            if (isUpdate) {
                ensureEnabledAndIdAdded(context, widgetId)
            }

            // Resize spans come from the intent extras; both must be positive and the id valid for
            // the cell-based resize path.
            val spanX = intent.getIntExtra(OPTION_TOUCHWIZ_SPAN_X, 0);
            val spanY = intent.getIntExtra(OPTION_TOUCHWIZ_SPAN_Y, 0);
            if (widgetId > AppWidgetManager.INVALID_APPWIDGET_ID && spanX > 0 && spanY > 0) { // Cell values are 1 based (therefore 0 == null)
                onTouchWizResize(context, intent, widgetId, spanX, spanY)
            } else if (null == intent.getIntArrayExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_IDS
                )
            ) { // No ids on the intent, so update all tracked widgets
                // Reached when the intent carries no id array, e.g. a single id or none at all;
                // every id in the preference list is updated, not only the one named.
                val appWidgetManager = AppWidgetManager.getInstance(context)
                this.onUpdate(context, appWidgetManager, getCurrentAppWidgetIds(context));
            } else {
                // With an id array present, the superclass dispatches onUpdate for those ids.
                super.onReceive(context, intent)
            }
            // Returning here keeps update and resize broadcasts from being dispatched by the
            // superclass a second time.
            return  // Explicit returns for clarity
        } else if (isDelete) {
            val ensuredDisabledAlready =
                ensureDisabledAndIdRemoved(intent, context, widgetId)
            // When this was the last widget, the broadcast was already dispatched, so returning
            // keeps onDeleted from running twice.
            if (ensuredDisabledAlready) {
                return
            }
        }

        // Deletions that are not the last one, and all other actions, get the normal superclass
        // dispatch.
        super.onReceive(context, intent)
    }

    /**
     * Converts a Touchwiz resize (given in cells) into an options change.
     */
    fun onTouchWizResize(
        context: Context,
        intent: Intent,
        appWidgetId: Int,
        spanX: Int,
        spanY: Int
    ) {
        // Cells become approximate px, and the spans go into the bundle too, so getWidgetSizeInfo
        // uses them as given instead of estimating them again.
        val res = context.getResources()
        val displayMetrics = res.getDisplayMetrics()
        val minWidth = calculateMinPxForCells(displayMetrics, spanX);
        val minHeight = calculateMinPxForCells(displayMetrics, spanY);

        val bundle = Bundle()
        bundle.putInt(OPTION_TOUCHWIZ_SPAN_X, spanX)
        bundle.putInt(OPTION_TOUCHWIZ_SPAN_Y, spanY)
        bundle.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidth)
        bundle.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, minHeight)

        val appWidgetManager = AppWidgetManager.getInstance(context)
        // Routes through the normal options path, so layout selection and alwaysUpdateOnResize
        // apply exactly as for platform resizes.
        this.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, bundle)
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        for (i in appWidgetIds.indices.reversed()) {
            // Each id goes through the four-argument updateWidget, which reloads the options and
            // the stored layout.
            updateWidget(context, appWidgetManager, appWidgetIds[i])
        }
    }

    fun putSharedPref(
        context: Context,
        widgetId: Int,
        key: String,
        value: Int
    ) {
        // Writes synchronously with commit; the Int and String overloads differ only in the put
        // call.
        getSharedPrefsForWidget(context, widgetId)
            .edit()
            .putInt(key, value)
            .commit()
    }

    fun putSharedPref(
        context: Context,
        widgetId: Int,
        key: String,
        value: String
    ) {
        getSharedPrefsForWidget(context, widgetId)
            .edit()
            .putString(key, value)
            .commit()
    }

    fun removeSharedPrefsForWidget(
        context: Context,
        widgetId: Int,
    ) : Boolean {
        val name = getSharedPrefsNameForWidget(widgetId)

        // deleteSharedPreferences exists from API 24; older versions delete the XML file in the
        // shared_prefs folder beside filesDir; the result is false if nothing was removed.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.deleteSharedPreferences(name)
        } else {
            File(context.filesDir.parent + "/shared_prefs/" + name + ".xml").delete()
        }
    }

    fun setCurrentLayout(
        context: Context,
        widgetId: Int,
        @LayoutRes layout: Int
    ) {
        // Stored under the key for this widget that getCurrentLayout reads.
        putSharedPref(context, widgetId, PREF_CURRENT_LAYOUT, layout);
    }

    fun updateWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        options: Bundle? = null
    ) {
        // Does nothing for ids the manager no longer knows.
        val widgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
        widgetInfo?.let {
            // Uses the manager's current options, so the size info matches the widget's present
            // size.
            val opts = if (IS_JELLY_BEAN) appWidgetManager.getAppWidgetOptions(appWidgetId) else Bundle();

            // Falls back to the default layout when no layout has been stored yet, e.g. before the
            // first options change.
            val currentLayout = getCurrentLayout(context, appWidgetId, getDefaultLayout(widgetInfo))

            val res = context.getResources()
            val displayMetrics = res.getDisplayMetrics()
            val widgetSizeInfo = getWidgetSizeInfo(displayMetrics, widgetInfo, appWidgetId, opts)
            updateWidget(context, appWidgetManager, appWidgetId, options, currentLayout, widgetSizeInfo);
        }
    }

    /**
     * Each Point holds width in x and height in y; px values come from options or provider info,
     * and cell values come from launcher spans or calculateCellsForMinPx estimates.
     */
    class WidgetSizeInfo (
        val minPx: Point,
        val maxPx: Point,
        val minApproxCells: Point,
        val maxApproxCells: Point
    ) {

        /**
         * Formats with the English locale, so the output does not vary with the device locale.
         */
        override fun toString(): String {
            return String.format(
                Locale.ENGLISH,
                "WidgetSizeInfo(min: %s, max: %s, minApproxCells: %s, maxApproxCells: %s)",
                minPx,
                maxPx,
                minApproxCells,
                maxApproxCells
            )
        }
    }

}
