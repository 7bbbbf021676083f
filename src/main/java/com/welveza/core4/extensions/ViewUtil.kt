/*
 * Applies styled View and TextView attributes from a default style, renders a view to a bitmap,
 * and reads or edits a view's position, measured size, margins, padding, visibility, keyboard and
 * click and insets listeners. Most helpers read the view's current layoutParams or padding as
 * default arguments, so any side left unspecified keeps its value. Margin setters change
 * MarginLayoutParams in place and then request a layout, or install caller-supplied params.
 * getViewSize and waitForLayout defer their callback until the view has a size. show keeps its
 * running fade animator in a view tag so that a later call can cancel it.
 */
@file:JvmName("ViewUtil")

package com.welveza.core4.extensions

import android.animation.AnimatorInflater
import android.app.Activity
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.annotation.AttrRes
import androidx.annotation.LayoutRes
import androidx.annotation.Px
import androidx.annotation.RequiresApi
import androidx.annotation.StyleRes
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.welveza.core4.R
import com.welveza.core4.animation.SimpleAnimatorListener
import com.welveza.core4.util.Debounce

/*
 * Extension methods that operate on a View or ViewGroup.
 *
 */

@SuppressLint("PrivateResource", "Recycle")
fun View.applyViewAttributes(@AttrRes defStyleAttr: Int = 0, @StyleRes defStyleRes: Int = 0) {
    // The layout preview skips styling entirely.
    if(isInEditMode) return
    // The AttributeSet is null, so only defStyleAttr and defStyleRes supply values; attributes
    // missing from both fall back to the defaults given below.
    context.obtainStyledAttributes(null, R.styleable.View, defStyleAttr, defStyleRes).apply {
        getDrawable(R.styleable.View_android_background)?.let {
            background = it
        }
        if(hasValue(R.styleable.View_android_stateListAnimator)) {
            stateListAnimator = AnimatorInflater.loadStateListAnimator(context,
                    getResourceId(R.styleable.View_android_stateListAnimator, 0))
        }
        if(hasValue(R.styleable.View_android_elevation)) {
            ViewCompat.setElevation(this@applyViewAttributes, getDimension(R.styleable.View_android_elevation, 0f))
        }
        // A uniform android:padding wins over the per-side values. Otherwise start falls back to
        // left and then to the current paddingStart, and end falls back to right and then to
        // paddingEnd.
        getDimensionPixelSize(R.styleable.View_android_padding, -1).let {
            if(it != -1) {
                setPadding(it, it, it, it)
            } else {
                setPaddingRelative(
                        getDimensionPixelSize(R.styleable.View_android_paddingStart,
                                getDimensionPixelSize(R.styleable.View_android_paddingLeft, paddingStart)),
                        getDimensionPixelSize(R.styleable.View_android_paddingTop, paddingTop),
                        getDimensionPixelSize(R.styleable.View_android_paddingEnd,
                                getDimensionPixelSize(R.styleable.View_android_paddingRight, paddingEnd)),
                        getDimensionPixelSize(R.styleable.View_android_paddingBottom, paddingBottom))
            }
        }
        // Unlike padding, the minimum sizes have no current-value fallback: a style without
        // minHeight or minWidth resets them to 0.
        minimumHeight = getDimensionPixelSize(R.styleable.View_android_minHeight, 0)
        minimumWidth = getDimensionPixelSize(R.styleable.View_android_minWidth, 0)
        if (this@applyViewAttributes is TextView) {
            paint.applyStyle(context, null, defStyleAttr, defStyleRes)

            // A second TypedArray over TextAppearanceHelper is read and recycled inside this
            // block, before the outer array is used again for gravity and textAllCaps.
            context.obtainStyledAttributes(null, R.styleable.TextAppearanceHelper, defStyleAttr, defStyleRes).apply {
                getColorStateList(R.styleable.TextAppearanceHelper_android_textColor)?.let {
                    this@applyViewAttributes.setTextColor(it)
                }
                this@applyViewAttributes.setLineSpacing(
                        getDimension(R.styleable.TextAppearanceHelper_android_lineSpacingExtra, this@applyViewAttributes.lineSpacingExtra),
                        getFloat(R.styleable.TextAppearanceHelper_android_lineSpacingMultiplier, this@applyViewAttributes.lineSpacingMultiplier)
                )
                this@applyViewAttributes.letterSpacing = getFloat(R.styleable.TextAppearanceHelper_android_letterSpacing, this@applyViewAttributes.letterSpacing)
                recycle()
            }
            // After the inner block closes, getInt reads from the outer View TypedArray again.
            this@applyViewAttributes.also {
                it.gravity = getInt(R.styleable.View_android_gravity, it.gravity)
            }
            // allCaps changes only when the style sets it, so a value set earlier is kept.
            if(hasValue(R.styleable.View_android_textAllCaps)) {
                this@applyViewAttributes.setAllCaps(getBoolean(R.styleable.View_android_textAllCaps, false))
            }
        }
        // The outer array is recycled last because the TextView branch still reads from it.
        recycle()
    }
}

fun View.drawToBitmap(config: Bitmap.Config = Bitmap.Config.ARGB_8888, maxSize: Point? = null): Bitmap {
    // Throws IllegalStateException on a view that has not been laid out, since width and height
    // are not yet final.
    check(ViewCompat.isLaidOut(this)) {
        "View needs to be laid out before calling drawToBitmap()"
    }
    // The side that overflows maxSize by the larger ratio decides the shrink. Example: a 1000x500
    // view with maxSize 200x200 has height ratio 2.5 and width ratio 5, so the else branch runs:
    // shrinkFactor 5, bitmap 200x100, scale 1 - 800/1000 = 0.2.
    val (size, scale) = when {
        maxSize == null || (width <= maxSize.x && height <= maxSize.y) ->
            Pair(Point(width, height), 1f)
        run {
            height.toFloat() / maxSize.y > width.toFloat() / maxSize.x
        } -> {
            val shrinkFactor = height.toFloat() / maxSize.y
            Pair(Point((width / shrinkFactor).toInt(), (height / shrinkFactor).toInt()),
                    1f - ((height - maxSize.y).toFloat() / height.toFloat()))
        }
        else -> {
            val shrinkFactor = width.toFloat() / maxSize.x
            Pair(Point((width / shrinkFactor).toInt(), (height / shrinkFactor).toInt()),
                    1f - ((width - maxSize.x).toFloat() / width.toFloat()))
        }
    }
    // The canvas is shifted by the view's scroll offset and then scaled before the view draws into
    // the bitmap.
    return Bitmap.createBitmap(size.x, size.y, config).apply {
        Canvas(this).let {
            it.translate(-scrollX.toFloat(), -scrollY.toFloat())
            it.scale(scale, scale)
            draw(it)
        }
    }
}

/**
 * Uses the left and right margins, ignoring layout direction. Views whose params lack margin
 * support report 0 on every side.
 */
val View.absoluteMargins: Rect
    get() = Rect((layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin?:0,
            (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin?:0,
            (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin?:0,
            (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin?:0)

/**
 * Adds the left and top of every ViewGroup ancestor below toParent, so the result is relative to
 * toParent and excludes toParent's own offset. If toParent is never reached, the sum runs up the
 * whole hierarchy, and non-ViewGroup parents add nothing.
 */
fun View.getCoords(toParent: ViewParent): Point {
    val point = Point(left, top)
    var parent = parent
    while (parent != null && parent != toParent) {
        if (parent is ViewGroup) {
            point.x += parent.left
            point.y += parent.top
        }
        parent = parent.parent
    }
    return point
}

fun View.getCoords(parentId: Int): Point {
    val point = Point(left, top)
    var parent = parent
    // Stops at the nearest ancestor with parentId, or at the first parent that is not a View. With
    // duplicate ids, the closest ancestor wins.
    while (parent != null && parent is View && parent.id != parentId) {
        if (parent is ViewGroup) {
            point.x += parent.left
            point.y += parent.top
        }
        parent = parent.parent
    }
    return point
}

fun View.getLocationInWindow(): Point {
    return IntArray(2).let {
        getLocationInWindow(it)
        Point(it[0], it[1])
    }
}

fun View.getLocationOnScreen(): Point {
    return IntArray(2).let {
        getLocationOnScreen(it)
        Point(it[0], it[1])
    }
}

/**
 * Unlike absoluteMargins, this uses marginStart and marginEnd, so left and right swap in
 * right-to-left layouts.
 */
val View.margins: Rect
    get() = Rect((layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart?:0,
            (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin?:0,
            (layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd?:0,
            (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin?:0)

fun View.getMeasuredSize(forceMeasure: Boolean = false,
                         defaultWidthMeasureSpec: Int = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                         defaultHeightMeasureSpec: Int = defaultWidthMeasureSpec): Point {
    // Measures again only when forced or when either measured dimension is 0. By default both
    // specs are UNSPECIFIED with size 0, which lets the view report its wanted size. A new measure
    // replaces the view's earlier measured values.
    if(forceMeasure || measuredHeight == 0 || measuredWidth == 0) {
        measure(defaultWidthMeasureSpec, defaultHeightMeasureSpec)
    }
    return Point(measuredWidth, measuredHeight)
}

fun <V: View> V.getStatusBarHeightCompat(callback: V.(Int) -> WindowInsetsCompat) {
    // Installing this replaces any insets listener already on the view. The callback gets the top
    // system window inset, and the insets it returns are handed back to the listener.
    setOnApplyWindowInsetsListenerCompat {
        insets -> callback.invoke(this, insets.systemWindowInsetTop)
    }
}

/**
 * Returns the size of the view on the next layout cycle.
 */
fun View.getViewSize(callback: (Point.() -> Unit)) {
    // Only a view with both dimensions at 0 waits for a global layout. A view with just one
    // dimension at 0 takes the post path and reads its size when the posted runnable runs.
    if(width == 0 && height == 0) {
        viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                // The listener removes itself first, so the callback runs once rather than on
                // every later layout pass.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                callback.invoke(Point(width, height))
            }
        })
    } else {
        post { callback.invoke(Point(width, height)) }
    }
}

fun View.hideKeyboard(flags: Int =  InputMethodManager.HIDE_NOT_ALWAYS) {
    // The view's window token identifies the window whose keyboard is hidden.
    context.getInputMethodManager()
        .hideSoftInputFromWindow(windowToken, flags)
}

/**
 * Hides the keyboard from the focused view, or from the window when nothing has focus.
 */
fun Activity.hideKeyboard(flags: Int = InputMethodManager.HIDE_NOT_ALWAYS) {
    (currentFocus ?: window.decorView).hideKeyboard(flags)
}

fun View.inflate(@LayoutRes layoutResId: Int, attachToRoot: Boolean = false): View {
    // Delegates to the ViewGroup overload of inflate. Any other view throws
    // IllegalArgumentException.
    return ((this as? ViewGroup)?.inflate(layoutResId, attachToRoot))
            ?: throw IllegalArgumentException("Inflate can only be called on ViewGroup")
}

fun Iterable<View>.setEnabled(enabled: Boolean) {
    forEach {
        it.isEnabled = enabled
    }
}

/**
 * With no layoutParams, the call does nothing when allowNoLayoutParams is true and throws
 * IllegalStateException when it is false. Params are reassigned so that the view lays out again.
 */
fun View.setHeight(@Px height: Int, allowNoLayoutParams: Boolean = true) {
    (layoutParams?.also { it.height = height }
        ?:if(!allowNoLayoutParams) throw IllegalStateException("Cannot set width on a view with no layout params.") else null)
        ?.apply { layoutParams = this }
}

fun View.setHorizontalMargins(@Px margin: Int, params: ViewGroup.MarginLayoutParams? = null) {
    setMargins(start = margin, end = margin, params = params)
}

fun View.setHorizontalPadding(@Px padding: Int) {
    setPaddings(start = padding, end = padding)
}

fun View.setMargins(@Px start: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0,
                    @Px end: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0,
                    @Px topMargin: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
                    @Px bottomMargin: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0,
                    params: ViewGroup.MarginLayoutParams? = null) {
    // The fallback params are needed only when the current params cannot hold margins. In that
    // case, having neither throws.
    if(layoutParams !is ViewGroup.MarginLayoutParams && params == null) {
        throw UnsupportedOperationException(if(layoutParams == null) "View has no layout params"
            else "${layoutParams.toString()} does not support margins")
    }
    (layoutParams as? ViewGroup.MarginLayoutParams ?: params)?.also {
        it.marginStart = start
        it.marginEnd = end
        it.topMargin = topMargin
        it.bottomMargin = bottomMargin
    }
    // Newly supplied params are installed through layoutParams, which requests a layout itself.
    // Params changed in place need an explicit requestLayout.
    if(layoutParams !is ViewGroup.MarginLayoutParams) {
        layoutParams = params
    } else {
        requestLayout()
    }
}

fun View.setMargins(@Px horizontalMargin: Int = 0, @Px verticalMargin: Int = 0,
                    params: ViewGroup.MarginLayoutParams? = null) {
    // The horizontal value goes to both start and end, and the vertical value to both top and
    // bottom.
    setMargins(horizontalMargin,
            horizontalMargin,
            verticalMargin,
            verticalMargin,
            params)
}

fun View.setMarginsAbsolute(
                    @Px leftMargin: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
                    @Px rightMargin: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0,
                    @Px topMargin: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
                    @Px bottomMargin: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0) {
    // Unlike setMargins, there is no params fallback, so the view must already have
    // MarginLayoutParams.
    if(layoutParams !is ViewGroup.MarginLayoutParams) {
        throw UnsupportedOperationException(if(layoutParams == null) "View has no layout params"
        else "${layoutParams.toString()} does not support margins")
    }

    (layoutParams as ViewGroup.MarginLayoutParams).also {
        it.leftMargin = leftMargin
        it.rightMargin = rightMargin
        it.topMargin = topMargin
        it.bottomMargin = bottomMargin
    }
    requestLayout()
}

@RequiresApi(21)
fun <V : View> V.setOnApplyWindowInsetsListenerCompat(callback: (V.(WindowInsetsCompat) -> WindowInsetsCompat)) {
    // The wrapper drops the listener's View argument and invokes the callback with this typed view
    // as its receiver.
    ViewCompat.setOnApplyWindowInsetsListener(this, OnApplyWindowInsetsListener { _, insets ->
        callback.invoke(this, insets)
    })
}

fun <V : View> V.setOnDebounceClickListener(
    debounceKey: Any = Debounce,
    debounceMs: Long = Debounce.DEBOUNCE_MS,
    listener: () -> Unit): V = this.apply {
    // The key, window and listener go to Debounce.OnClickListener. The view is returned for
    // chaining.
    setOnClickListener(Debounce.OnClickListener(debounceKey,
        debounceMs,
        listener))
}

/*
 * Sets the on-click listener for the view. You may prefer this over setOnDebounceClickListener()
 * if you prefer the compatibility of being able to use the View parameter.
 */
fun <V : View> V.setOnViewDebounceClickListener(
        debounceKey: Any = Debounce,
        debounceMs: Long = Debounce.DEBOUNCE_MS,
        listener: View.OnClickListener): V = this.apply {
    // Same as setOnDebounceClickListener, but the listener also receives the clicked View.
    setOnClickListener(Debounce.ViewOnClickListener(debounceKey,
            debounceMs,
            listener))
}

fun View.setPaddings(@Px start: Int = paddingStart,
                     @Px top: Int = paddingTop,
                     @Px end: Int = paddingEnd,
                     @Px bottom: Int = paddingBottom) {
    // Relative padding, so start and end follow the layout direction. Omitted sides keep their
    // current padding.
    setPaddingRelative(
            start,
            top,
            end,
            bottom)
}

fun View.setPaddings(@Px padding: Int) {
    // All four sides are equal, so the absolute and relative forms give the same result here.
    setPadding(padding, padding, padding, padding)
}

fun View.setPaddingsAbsolute(@Px left: Int = paddingLeft,
                     @Px top: Int = paddingTop,
                     @Px right: Int = paddingRight,
                     @Px bottom: Int = paddingBottom) {
    // Absolute left and right padding, regardless of layout direction.
    setPadding(
            left,
            top,
            right,
            bottom)
}

fun View.setVerticalMargins(@Px margin: Int, params: ViewGroup.MarginLayoutParams? = null) {
    // Start and end keep their current margins through setMargins' defaults.
    setMargins(topMargin = margin, bottomMargin = margin, params = params)
}

fun View.setVerticalPadding(@Px padding: Int) {
    setPaddings(top = padding, bottom = padding)
}

fun Iterable<View>.setVisibility(show: Boolean) {
    // false maps to GONE, not INVISIBLE.
    setVisibility(if(show) View.VISIBLE else View.GONE)
}

fun View.setWidth(@Px width: Int, allowNoLayoutParams: Boolean = true) {
    (layoutParams?.also { it.width = width }
        ?:if(!allowNoLayoutParams) throw IllegalStateException("Cannot set width on a view with no layout params.") else null)
        ?.apply { layoutParams = this }
}

/**
 * Any fade still running from an earlier call is cancelled first, so two animations never fight
 * over alpha.
 */
fun View.show(show: Boolean = true, invisibleFlags: Int = View.GONE, animate: Boolean = false, duration: Int = resources.getInteger(android.R.integer.config_shortAnimTime)) {
    (getTag(R.id.viewTag_visibilityAnim) as? ObjectAnimator)?.cancel()
    if(animate) {
        // The fade starts from the current alpha. The listener makes the view VISIBLE when
        // showing, and applies invisibleFlags and clears the tag when hiding.
        ObjectAnimator.ofFloat(this, View.ALPHA, if (show) 1f else 0f).apply {
            addListener(SimpleAnimatorListener(
                    { if (show) visibility = View.VISIBLE },
                    {
                        if (!show) visibility = invisibleFlags
                        setTag(R.id.viewTag_visibilityAnim, null) }))
            // The animator is stored in the tag so that the next call to show can cancel it.
            setTag(R.id.viewTag_visibilityAnim, this)
            setDuration(duration.toLong())
        }.start()
    } else {
        // The non-animated path leaves alpha unchanged, so a view faded out earlier stays
        // transparent after this sets it VISIBLE.
        visibility = if(show) View.VISIBLE else invisibleFlags
    }
}

fun View.showKeyboard(inputFlags: Int = InputMethodManager.SHOW_IMPLICIT): Boolean
        = context.getInputMethodManager().showSoftInput(this, inputFlags)

/**
 * Toggle visibility between VISIBLE and GONE (or whatever you specify as invisibleFlags)
 */
fun View.toggleVisibility(invisibleFlags: Int = View.GONE): Boolean {
    // INVISIBLE and GONE both count as not visible, so either one toggles to VISIBLE. The return
    // value is true when the view is now visible.
    visibility = if(visibility == View.VISIBLE) invisibleFlags else View.VISIBLE
    return visibility == View.VISIBLE
}

inline fun <V : View> V.waitForLayout(crossinline callback: (V.() -> Unit)) {
    // The size from getViewSize is ignored. crossinline is required because the callback runs
    // inside another lambda, which may be invoked later.
    getViewSize { callback.invoke(this@waitForLayout) }
}

fun Array<View>.setVisibility(visible: Boolean) {
    // false maps to GONE.
    setVisibility(if(visible) View.VISIBLE else View.GONE)
}

fun Array<View>.setEnabled(enabled: Boolean) {
    forEach {
        it.isEnabled = enabled
    }
}

fun Iterable<View>.setVisibility(visibility: Int) {
    forEach {
        it.visibility = visibility
    }
}

fun Array<View>.setVisibility(visibility: Int) {
    forEach {
        it.visibility = visibility
    }
}
