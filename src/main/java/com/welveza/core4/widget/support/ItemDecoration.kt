/*
 * Adapts RecyclerView's three item decoration hooks to optional lambdas. Each overridden hook
 * passes its arguments unchanged to the matching lambda, and does nothing when that lambda is
 * null.
 */
package com.welveza.core4.widget.support

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemDecoration(
    private val draw: ((Canvas, RecyclerView, RecyclerView.State) -> Unit)? = null,
    private val drawOver: ((Canvas, RecyclerView, RecyclerView.State) -> Unit)? = null,
    private val itemOffsets: ((Rect, View, RecyclerView, RecyclerView.State) -> Unit)? = null
): RecyclerView.ItemDecoration() {

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        draw?.invoke(c, parent, state)
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        drawOver?.invoke(c, parent, state)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // With a null itemOffsets lambda, outRect is left exactly as RecyclerView passed it in.
        itemOffsets?.invoke(outRect, view, parent,state)
    }


}
