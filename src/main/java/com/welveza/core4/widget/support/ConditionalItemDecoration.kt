package com.welveza.core4.widget.support

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.welveza.core4.extensions.RecyclerViewUtil

/**
 * A customizable replacement for ItemDecoration. Use this class with add() to supply any number
 * of OnDrawDecorators, OnDrawOverDecorators, and ItemOffsetDecorators (or any combination of them).
 *
 * The ConditionalItemDecoration offers the following advantages over the Android stock
 * version:
 * - Separate decorators for the draw and drawOver passes, each computed separately
 * - Provide the view holder and adapter item view type of each respective
 * adjacent item so layout decisions can be made more effectively (more complicated than it
 * might sound, particularly when animations are in play).
 */
class ConditionalItemDecoration() : RecyclerView.ItemDecoration() {

    /**
     * Each list keeps registration order, and decorators run in that order. A decorator
     * implementing several interfaces is held in several lists.
     */
    private val onDrawDecorators: MutableList<OnDrawDecorator> = arrayListOf()
    private val onDrawOverDecorators: MutableList<OnDrawOverDecorator> = arrayListOf()
    private val itemOffsetDecorators: MutableList<ItemOffsetDecorator> = arrayListOf()

    /**
     * Returns null for the first item. It also returns null when the holder has no adapter
     * position, because NO_POSITION is negative and fails the pos > 0 test.
     */
    private fun getPriorItemTypeFromAdapter(recyclerView: RecyclerView, holder: RecyclerView.ViewHolder): Int? {
        val pos = holder.adapterPosition
        return if (pos > 0) {
            recyclerView.adapter?.getItemViewType(pos - 1)
        } else {
            null
        }
    }

    /**
     * Null when there is no adapter or the item is the last one. Example: with itemCount 5,
     * position 3 yields the type at position 4, and position 4 yields null.
     */
    private fun getNextItemTypeFromAdapter(recyclerView: RecyclerView, holder: RecyclerView.ViewHolder): Int? {
        val pos = holder.adapterPosition
        val adapter = recyclerView.adapter
        return if (adapter != null && pos >= 0 && pos < (adapter.itemCount - 1)) {
            adapter.getItemViewType(pos + 1)
        } else {
            null
        }
    }

    /**
     * Registers the decorator in every list whose interface it implements, and throws
     * IllegalArgumentException when it implements none. Adding the same instance twice registers
     * it twice, so it then runs twice per pass. Returns this so calls can be chained.
     */
    fun add(decorator: Any): ConditionalItemDecoration {
        var hasDecorator = false
        if (decorator is OnDrawDecorator) {
            onDrawDecorators.add(decorator)
            hasDecorator = true
        }
        if (decorator is OnDrawOverDecorator) {
            onDrawOverDecorators.add(decorator)
            hasDecorator = true
        }
        if (decorator is ItemOffsetDecorator) {
            itemOffsetDecorators.add(decorator)
            hasDecorator = true
        }
        if (!hasDecorator) {
            throw IllegalArgumentException(
                "Must be at least one of: " +
                        "OnDrawDecorator, OnDrawOverDecorator, ItemOffsetDecorator"
            )
        }
        return this
    }

    /**
     * Removes one occurrence from each matching list. An instance that was never added is ignored
     * without error. Objects implementing none of the interfaces still throw.
     */
    fun remove(decorator: Any) {
        var hasDecorator = false
        if (decorator is OnDrawDecorator) {
            onDrawDecorators.remove(decorator)
            hasDecorator = true
        }
        if (decorator is OnDrawOverDecorator) {
            onDrawOverDecorators.remove(decorator)
            hasDecorator = true
        }
        if (decorator is ItemOffsetDecorator) {
            itemOffsetDecorators.remove(decorator)
            hasDecorator = true
        }
        if (!hasDecorator) {
            throw IllegalArgumentException(
                "Must be at least one of: " +
                        "OnDrawDecorator, OnDrawOverDecorator, ItemOffsetDecorator"
            )
        }
    }

    /**
     * With no offset decorators, outRect is left exactly as received.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (itemOffsetDecorators.isEmpty()) {
            return
        }
        val isRtl = parent.layoutDirection == View.LAYOUT_DIRECTION_RTL

        // without a view holder there is nothing to decorate
        val holder = parent.findContainingViewHolder(view) ?: return
        val viewType = holder.itemViewType

        // Neighbouring holders may not be attached, for instance while animating in or out. The
        // adapter then supplies the type, and only the holder argument stays null.
        val priorHolder = RecyclerViewUtil.getPriorViewHolder(parent, holder)
        val priorType: Int? = priorHolder?.itemViewType ?: getPriorItemTypeFromAdapter(parent, holder)

        val nextHolder = RecyclerViewUtil.getNextViewHolder(parent, holder)
        val nextType: Int? = nextHolder?.itemViewType ?: getNextItemTypeFromAdapter(parent, holder)

        // All decorators share one outRect, so a later decorator sees, and may overwrite, values
        // set by earlier ones.
        itemOffsetDecorators.forEach { decorator ->
            decorator.getItemOffsets(
                outRect, view, parent, state, holder, viewType,
                priorHolder, priorType, nextHolder, nextType, isRtl
            )
        }
    }

    /**
     * Walks children in child order and carries the looked-up next holder forward as the following
     * iteration's current holder, so each child's holder is found once. Changes here must be
     * mirrored in onDrawOver.
     */
    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (onDrawDecorators.isEmpty()) {
            return
        }
        val isRtl = parent.layoutDirection == View.LAYOUT_DIRECTION_RTL
        var holder: RecyclerView.ViewHolder? = null
        var priorHolder: RecyclerView.ViewHolder? = null
        parent.children.forEachIndexed { index, view ->

            // cache holder so we don't have to re-lookup next time around
            if (holder == null) {
                holder = parent.findContainingViewHolder(view)
            }

            // if we don't have holder, we can't perform the operations down below, skip
            val currentHolder = holder
            if (currentHolder != null) {

                // we have a view holder, proceed
                val viewType = currentHolder.itemViewType

                // cache prior holder so we don't have to re-lookup next pass
                if (priorHolder == null) {
                    // Only resolved on the first child or right after a child without a holder.
                    // Otherwise it is the previous iteration's current holder.
                    priorHolder = RecyclerViewUtil.getPriorViewHolder(parent, currentHolder)
                }
                val priorType: Int? = priorHolder?.itemViewType ?: getPriorItemTypeFromAdapter(parent, currentHolder)

                // the next holder becomes the current holder on the next pass
                holder = if (index < parent.childCount - 1) {
                    // For a non-last child, the next holder is the following child's. It may be
                    // null, in which case the next iteration looks it up again from its own view.
                    parent.findContainingViewHolder(parent.getChildAt(index + 1))
                } else {
                    // The last child has no sibling view, so the next holder comes from
                    // RecyclerViewUtil. It is used only for this call because the loop ends here.
                    RecyclerViewUtil.getNextViewHolder(parent, currentHolder)
                }
                // When no next holder is found, the type comes from the adapter using the current
                // holder's position.
                val nextType: Int? = holder?.itemViewType ?: getNextItemTypeFromAdapter(parent, currentHolder)

                // The current holder passed here is never null, even though the interface declares
                // it nullable.
                onDrawDecorators.forEach { decorator ->
                    decorator.onDraw(
                        canvas, parent, state, index, currentHolder, viewType,
                        priorHolder, priorType, holder, nextType, isRtl
                    )
                }

                // Must run after the decorators are called, because they receive the item before
                // the current one, not the current one itself.
                priorHolder = currentHolder
            } else {
                // A child without a holder breaks the chain. Both caches are cleared so the next
                // child resolves its own holder and prior from scratch, rather than pairing with a
                // holder from before the gap.
                holder = null
                priorHolder = null
            }
        }
    }

    /**
     * Same walk as onDraw, feeding onDrawOverDecorators instead, so the two loops must stay in
     * step.
     */
    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (onDrawOverDecorators.isEmpty()) {
            return
        }
        val isRtl = parent.layoutDirection == View.LAYOUT_DIRECTION_RTL
        var holder: RecyclerView.ViewHolder? = null
        var priorHolder: RecyclerView.ViewHolder? = null
        parent.children.forEachIndexed { index, view ->

            // cache holder so we don't have to re-lookup next time around
            if (holder == null) {
                holder = parent.findContainingViewHolder(view)
            }

            // if we don't have holder, we can't perform the operations down below, skip
            val currentHolder = holder
            if (currentHolder != null) {

                // we have a view holder, proceed
                val viewType = currentHolder.itemViewType

                // cache prior holder so we don't have to re-lookup next pass
                if (priorHolder == null) {
                    priorHolder = RecyclerViewUtil.getPriorViewHolder(parent, currentHolder)
                }
                val priorType: Int? = priorHolder?.itemViewType ?: getPriorItemTypeFromAdapter(parent, currentHolder)

                // the next holder becomes the current holder on the next pass
                holder = if (index < parent.childCount - 1) {
                    parent.findContainingViewHolder(parent.getChildAt(index + 1))
                } else {
                    RecyclerViewUtil.getNextViewHolder(parent, currentHolder)
                }
                val nextType: Int? = holder?.itemViewType ?: getNextItemTypeFromAdapter(parent, currentHolder)

                onDrawOverDecorators.forEach { decorator ->
                    decorator.onDrawOver(
                        canvas, parent, state, index, currentHolder, viewType,
                        priorHolder, priorType, holder, nextType, isRtl
                    )
                }

                priorHolder = currentHolder
            } else {
                holder = null
                priorHolder = null
            }
        }
    }

    /**
     * Will be invoked for each viewable child in the recycler view
     *
     * [outRect] is the decoration that's to be applied to the item. All adjustment of their
     * left, top, right, and bottom properties will be reflected in the item. Subsequent
     * decorators receive the same outRect instance.
     *
     * [current] is the ViewHolder that currently stores the item being acted upon.
     *
     * [currentItemViewType] is the type of the item currently stored in the view holder specified
     * by [current].
     *
     * [prior] is the ViewHolder that associates with the item prior to the item being
     * acted upon (if it exists) and may be null. The view holder may or may not be
     * visible.
     *
     * [priorItemViewType] is the *item view type* of the prior item. Due to animations and
     * other behaviors in the recycler view, the view-holder may not always be available to query
     * from the view hierarchy (for instance, if one is animating in or out of existence). In that
     * case the type is taken from the adapter. It is null if there is no prior item.
     *
     * [next] is the ViewHolder that associates with the item after to the item being
     * acted upon (if it exists) and may be null. The view holder may or may not be
     * visible.
     *
     * [nextItemViewType] is the *item view type* of the next item. Due to animations and
     * other behaviors in the recycler view, the view-holder may not always be available to query
     * from the view hierarchy (for instance, if one is animating in or out of existence). In that
     * case the type is taken from the adapter. It is null if there is no next item.
     *
     * [isRtl] is direct-value queryable notice that the recycler view has been setup in the
     * right-to-left configuration.
     */
    interface ItemOffsetDecorator {
        /**
         * From getItemOffsets, current is never null and view is the child whose offsets are being
         * measured.
         */
        fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
            current: RecyclerView.ViewHolder?,
            currentItemViewType: Int,
            prior: RecyclerView.ViewHolder?,
            priorItemViewType: Int?,
            next: RecyclerView.ViewHolder?,
            nextItemViewType: Int?,
            isRtl: Boolean
        )
    }

    /**
     * Will be invoked for each viewable child in the recycler view
     *
     * [canvas] is the underlying canvas the recycler view is being drawn upon.
     *
     * [parent] is the instance of recycler view being acted upon.
     *
     * [state] is the RecyclerView.State for the current rendering pass.
     *
     * [childIndex] is the offset index relative to the top of the list inside the viewable viewport.
     * Please note that, due to animations, this index value cannot be used to index into the
     * adapter to query for other items' view holders. Use [prior] and
     * [next] to look up adjacent items.
     *
     * [current] is the ViewHolder that currently stores the item being acted upon.
     *
     * [currentItemViewType] is the type of the item currently stored in the view holder specified
     * by [current].
     *
     * [prior] is the ViewHolder that associates with the item prior to the item being
     * acted upon (if it exists) and may be null. The view holder may or may not be
     * visible.
     *
     * [priorItemViewType] is the *item view type* of the prior item. Due to animations and
     * other behaviors in the recycler view, the view-holder may not always be available to query
     * from the view hierarchy (for instance, if one is animating in or out of existence). In that
     * case the type is taken from the adapter. It is null if there is no prior item.
     *
     * [next] is the ViewHolder that associates with the item after to the item being
     * acted upon (if it exists) and may be null. The view holder may or may not be
     * visible.
     *
     * [nextItemViewType] is the *item view type* of the next item. Due to animations and
     * other behaviors in the recycler view, the view-holder may not always be available to query
     * from the view hierarchy (for instance, if one is animating in or out of existence). In that
     * case the type is taken from the adapter. It is null if there is no next item.
     *
     * [isRtl] is direct-value queryable notice that the recycler view has been setup in the
     * right-to-left configuration.
     */
    interface OnDrawDecorator {
        /**
         * childIndex is the child's index within the RecyclerView, counted over all children,
         * including ones skipped for lacking a holder.
         */
        fun onDraw(
            canvas: Canvas,
            parent: RecyclerView,
            state: RecyclerView.State,
            childIndex: Int,
            current: RecyclerView.ViewHolder?,
            currentItemViewType: Int,
            prior: RecyclerView.ViewHolder?,
            priorItemViewType: Int?,
            next: RecyclerView.ViewHolder?,
            nextItemViewType: Int?,
            isRtl: Boolean
        )
    }

    /**
     * Will be invoked for each viewable child in the recycler view
     *
     * [canvas] is the underlying canvas the recycler view is being drawn upon.
     *
     * [parent] is the instance of recycler view being acted upon.
     *
     * [state] is the RecyclerView.State for the current rendering pass.
     *
     * [childIndex] is the offset index relative to the top of the list inside the viewable viewport.
     * Please note that, due to animations, this index value cannot be used to index into the
     * adapter to query for other items' view holders. Use [prior] and
     * [next] to look up adjacent items.
     *
     * [current] is the ViewHolder that currently stores the item being acted upon.
     *
     * [currentItemViewType] is the type of the item currently stored in the view holder specified
     * by [current].
     *
     * [prior] is the ViewHolder that associates with the item prior to the item being
     * acted upon (if it exists) and may be null. The view holder may or may not be
     * visible.
     *
     * [priorItemViewType] is the *item view type* of the prior item. Due to animations and
     * other behaviors in the recycler view, the view-holder may not always be available to query
     * from the view hierarchy (for instance, if one is animating in or out of existence). In that
     * case the type is taken from the adapter. It is null if there is no prior item.
     *
     * [next] is the ViewHolder that associates with the item after to the item being
     * acted upon (if it exists) and may be null. The view holder may or may not be
     * visible.
     *
     * [nextItemViewType] is the *item view type* of the next item. Due to animations and
     * other behaviors in the recycler view, the view-holder may not always be available to query
     * from the view hierarchy (for instance, if one is animating in or out of existence). In that
     * case the type is taken from the adapter. It is null if there is no next item.
     *
     * [isRtl] is direct-value queryable notice that the recycler view has been setup in the
     * right-to-left configuration.
     */
    interface OnDrawOverDecorator {
        /**
         * When invoked from this class, current is never null.
         */
        fun onDrawOver(
            canvas: Canvas,
            parent: RecyclerView,
            state: RecyclerView.State,
            childIndex: Int,
            current: RecyclerView.ViewHolder?,
            currentItemViewType: Int,
            prior: RecyclerView.ViewHolder?,
            priorItemViewType: Int?,
            next: RecyclerView.ViewHolder?,
            nextItemViewType: Int?,
            isRtl: Boolean
        )
    }


}
