/*
 * Stand-in for Anko (org.jetbrains.anko, not served by Maven here): the view-building DSL that
 * the app's tile and favourites rows use. Only the members the app calls: a builder context that
 * holds the built view, vertical layouts and text views built in place, layout params set with
 * lparams, dip conversion, the orientation test and the vertical-layout factory.
 */
package org.jetbrains.anko

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.LinearLayout
import android.widget.TextView
import org.jetbrains.anko.internals.AnkoInternals

const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

/**
 * Where a built view goes: the first view added becomes [view]; with setContentView it is also
 * added to [owner].
 */
interface AnkoContext<out T> : ViewManager {
    val ctx: Context
    val owner: T
    val view: View

    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) {
        throw UnsupportedOperationException()
    }

    override fun removeView(view: View) {
        throw UnsupportedOperationException()
    }

    companion object {
        fun create(ctx: Context, setContentView: Boolean = false): AnkoContext<Context> =
            AnkoContextImpl(ctx, ctx, setContentView)

        fun <T : ViewGroup> create(ctx: Context, owner: T, setContentView: Boolean = false): AnkoContext<T> =
            AnkoContextImpl(ctx, owner, setContentView)
    }
}

open class AnkoContextImpl<T>(
    override val ctx: Context,
    override val owner: T,
    private val setContentView: Boolean
) : AnkoContext<T> {
    private var myView: View? = null

    override val view: View
        get() = myView ?: throw IllegalStateException("View was not set previously")

    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        if (view == null) return
        if (myView != null) throw IllegalStateException("View is already set: $myView")
        myView = view
        if (setContentView) {
            (owner as? ViewGroup)?.addView(view)
        }
    }
}

enum class Orientation { PORTRAIT, LANDSCAPE, SQUARE }

/** A LinearLayout whose children take LinearLayout params through [lparams]. */
open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    fun <T : View> T.lparams(
        width: Int = wrapContent,
        height: Int = wrapContent,
        init: LinearLayout.LayoutParams.() -> Unit = {}
    ): T {
        val params = LinearLayout.LayoutParams(width, height)
        params.init()
        layoutParams = params
        return this
    }
}

@Suppress("ClassName")
object `$$Anko$Factories$CustomViews` {
    val VERTICAL_LAYOUT_FACTORY: (Context) -> _LinearLayout = { ctx ->
        _LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
    }
}

fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit): LinearLayout {
    val layout = `$$Anko$Factories$CustomViews`.VERTICAL_LAYOUT_FACTORY(AnkoInternals.getContext(this))
    layout.init()
    AnkoInternals.addView(this, layout)
    return layout
}

fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit): LinearLayout {
    val layout = _LinearLayout(AnkoInternals.getContext(this))
    layout.init()
    AnkoInternals.addView(this, layout)
    return layout
}

fun ViewManager.textView(init: TextView.() -> Unit): TextView {
    val view = TextView(AnkoInternals.getContext(this))
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

var TextView.textColor: Int
    get() = throw UnsupportedOperationException("no getter")
    set(value) = setTextColor(value)

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun View.dip(value: Int): Int = context.dip(value)
fun Context.dimen(resource: Int): Int = resources.getDimensionPixelSize(resource)
fun View.dimen(resource: Int): Int = context.dimen(resource)

internal fun Configuration.matches(orientation: Orientation): Boolean = when (orientation) {
    Orientation.PORTRAIT -> this.orientation == Configuration.ORIENTATION_PORTRAIT
    Orientation.LANDSCAPE -> this.orientation == Configuration.ORIENTATION_LANDSCAPE
    Orientation.SQUARE -> this.orientation == Configuration.ORIENTATION_SQUARE
}
