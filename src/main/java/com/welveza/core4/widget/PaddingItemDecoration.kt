package com.welveza.core4.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Sets padding on the items within a RecyclerView
 *
 */
open class PaddingItemDecoration(
        private val left: Int? = null,
        private val top: Int? = null,
        private val right: Int? = null,
        private val bottom: Int? = null
) : RecyclerView.ItemDecoration() {

    /**
     * A null side is skipped, so outRect keeps whatever value it already holds for that side.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.apply {
            // The outer reference is needed because inside apply a bare left means the Rect's own
            // field. The same goes for the three lines below.
            this@PaddingItemDecoration.left?.also { leftValue -> this.left = leftValue }
            this@PaddingItemDecoration.top?.also { topValue -> this.top = topValue }
            this@PaddingItemDecoration.right?.also { rightValue -> this.right = rightValue }
            this@PaddingItemDecoration.bottom?.also { bottomValue -> this.bottom = bottomValue }
        }
    }

    /**
     * @param context Context
     */
    constructor(
            context: Context,
            @DimenRes paddingResId: Int
    ) : this(context.resources.getDimensionPixelSize(paddingResId))

    /**
     * @param padding Symmetrical Padding applied to all sides
     */
    constructor(
            padding: Int
    ) : this(padding, padding, padding, padding)

    /**
     * @param context Context
     */
    constructor(
            context: Context,
            @DimenRes horizontalResId: Int,
            @DimenRes verticalResId: Int
    ) : this(
            context.resources.getDimensionPixelSize(horizontalResId),
            context.resources.getDimensionPixelSize(verticalResId)
    )

    /**
     * @param horizontal Padding on right and left sides.
     * @param vertical Padding on top and bottom sides.
     */
    constructor(
            horizontal: Int,
            vertical: Int
    ) : this(horizontal, vertical, horizontal, vertical)

    /**
     * @param context Context
     * @param leftResId Resource ID of left padding
     * @param topResId Resource ID of top padding
     * @param rightResId Resource ID of right padding
     * @param bottomResId Resource ID of bottom padding
     */
    constructor(
            context: Context,
            @DimenRes leftResId: Int?,
            @DimenRes topResId: Int?,
            @DimenRes rightResId: Int?,
            @DimenRes bottomResId: Int?
    ) : this(
            leftResId?.let { context.resources.getDimensionPixelSize(it) },
            topResId?.let { context.resources.getDimensionPixelSize(it) },
            rightResId?.let { context.resources.getDimensionPixelSize(it) },
            bottomResId?.let { context.resources.getDimensionPixelSize(it) }
    )
}
