/*
 * Lays out a program guide as a grid that scrolls both ways: each channel is a row of fixed
 * height, and each program is a box whose width follows its duration. computeLayout precomputes
 * every box in content coordinates. onLayoutChildren then attaches only the boxes that meet the
 * viewport, shifted by the manager's own scroll offsets. Both scroll methods clamp to the content
 * size, respect the axis lock and lay out again. configure should run before setChannels, because
 * the boxes are built from the pixel sizes that configure sets.
 */
package com.bravedex.epggridmodule.managers

import android.graphics.Rect
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.facebook.react.uimanager.PixelUtil

import kotlin.math.max

import model.Channel
import model.Program

class EPGGridLayoutManager : RecyclerView.LayoutManager() {

    /**
     * The blocked axis's scroll method returns 0 until resetAxisLock or another setAxisLock call
     * clears the lock.
     */
    enum class AxisLock {
        NONE,
        HORIZONTAL,
        VERTICAL,
    }

    private val tag = "EPGGridLayoutManager"

    private var contentWidth = 0
    private var contentHeight = 0
    private var scrollX = 0
    private var scrollY = 0
    /**
     * These stay 0 until configure runs, so a layout built earlier gives every row zero height.
     */
    private var channelHeight = 0
    private var itemSpacing = 0
    private var channelSpacing = 0
    private var recyclerView: RecyclerView? = null

    private var channelHeightDp: Float = 80f
    private var itemSpacingDp: Float = 1f
    private var channelSpacingDp: Float = 1f
    private var pixelsPerInterval: Double = 150.0
    private var intervalMinutes: Int = 30
    private var channels: List<Channel> = emptyList()

    /**
     * The outer key is the channel index and the inner key is the program index. Each Rect is in
     * content coordinates, unaffected by scrolling.
     */
    private val channelRects = SparseArray<SparseArray<Rect>>()
    private var axisLock: AxisLock = AxisLock.NONE

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

    override fun canScrollHorizontally(): Boolean = true
    override fun canScrollVertically(): Boolean = true

    override fun onAttachedToWindow(view: RecyclerView?) {
        super.onAttachedToWindow(view)
        recyclerView = view
    }

    override fun onDetachedFromWindow(view: RecyclerView?, recycler: RecyclerView.Recycler?) {
        super.onDetachedFromWindow(view, recycler)
        recyclerView = null
    }

    fun resetAxisLock() {
        axisLock = AxisLock.NONE
    }

    /**
     * Only requests layout. The cached rectangles are kept, so changed channel data must go
     * through setChannels to be measured again.
     */
    override fun onItemsChanged(recyclerView: RecyclerView) {
        super.onItemsChanged(recyclerView)
        requestLayout()
        recyclerView.post {
            requestRecyclerRefresh(recyclerView)
        }
    }

    override fun onItemsUpdated(recyclerView: RecyclerView, positionStart: Int, itemCount: Int, payload: Any?) {
        super.onItemsUpdated(recyclerView, positionStart, itemCount, payload)
        requestLayout()
        recyclerView.post {
            requestRecyclerRefreshAfterUpdate(recyclerView)
        }
    }

    fun getHorizontalOffset(): Int = scrollX

    fun scrollToHorizontalOffset(offset: Int) {
        val recyclerView = recyclerView ?: return
        // The manager's width is 0 before its first layout, so the RecyclerView's width is used
        // instead.
        val viewportWidth = if (width > 0) width else recyclerView.width
        // Retry after the next frame while the viewport or content is not measured yet
        if (viewportWidth <= 0 || contentWidth <= 0) {
            recyclerView.post {
                scrollToHorizontalOffsetDeferred(this, offset)
            }
            return
        }

        // Example: content 2000 and viewport 800 give maxX 1200, so a request for 1500 lands at
        // 1200. scrollBy passes through scrollHorizontallyBy, so a VERTICAL lock or no attached
        // children turns it into a no-op.
        val maxX = maxOf(0, contentWidth - viewportWidth)
        val clampedTargetX = offset.coerceIn(0, maxX)
        val dx = clampedTargetX - scrollX
        if (dx != 0) {
            recyclerView.scrollBy(dx, 0)
        }
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (itemCount == 0) {
            detachAndScrapAttachedViews(recycler)
            return
        }

        if (channels.isEmpty()) {
            return
        }

        // Rectangles are built here only when none exist; otherwise the set from setChannels is
        // reused.
        if (channelRects.size() == 0) {
            computeLayout()
        }

        detachAndScrapAttachedViews(recycler)

        val viewport = Rect(
            scrollX,
            scrollY,
            scrollX + width,
            scrollY + height
        )

        // viewIndex counts every program in channel order, visible or not. Adapter position N must
        // therefore be the Nth program in that flattened order.
        var viewIndex = 0
        channels.forEachIndexed { channelIndex, _ ->
            val rowRects = channelRects.get(channelIndex) ?: return@forEachIndexed
            channels[channelIndex].programs?.forEachIndexed { programIndex, _ ->
                val rect = rowRects.get(programIndex)
                if (rect != null && Rect.intersects(viewport, rect)) {
                    val child = recycler.getViewForPosition(viewIndex)
                    addView(child)
                    applyChildSize(child, rect)

                    val left = rect.left - scrollX
                    val top = rect.top - scrollY
                    val right = rect.right - scrollX
                    val bottom = rect.bottom - scrollY
                    layoutDecoratedWithMargins(child, left, top, right, bottom)
                }
                viewIndex += 1
            }
        }

        // Views still in scrap were not re-added, so they are sent to the recycled pool. The list
        // is copied because recycling removes entries from it.
        val scrapList = recycler.scrapList
        for (holder in scrapList.toList()) {
            recycler.recycleView(holder.itemView)
        }
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        if (axisLock == AxisLock.HORIZONTAL) return 0
        if (childCount == 0 || dy == 0) return 0
        // Example: contentHeight 1000 and height 600 give maxScrollY 400. At scrollY 380, a dy of
        // 50 is clamped to 400, and 20 is returned as consumed.
        val maxScrollY = max(0, contentHeight - height)
        val target = (scrollY + dy).coerceIn(0, maxScrollY)
        val consumed = target - scrollY
        if (consumed != 0) {
            scrollY = target
            offsetChildrenVertical(-consumed)
            onLayoutChildren(recycler, state)
        }
        return consumed
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        if (axisLock == AxisLock.VERTICAL) return 0
        if (childCount == 0 || dx == 0) return 0
        // Same as the vertical case on the x axis, clamped to contentWidth minus the viewport
        // width.
        val maxScrollX = max(0, contentWidth - width)
        val target = (scrollX + dx).coerceIn(0, maxScrollX)
        val consumed = target - scrollX
        if (consumed != 0) {
            scrollX = target
            offsetChildrenHorizontal(-consumed)
            onLayoutChildren(recycler, state)
        }
        return consumed
    }

    override fun computeVerticalScrollRange(state: RecyclerView.State): Int = contentHeight
    override fun computeVerticalScrollExtent(state: RecyclerView.State): Int = height
    override fun computeVerticalScrollOffset(state: RecyclerView.State): Int = scrollY

    override fun computeHorizontalScrollRange(state: RecyclerView.State): Int = contentWidth
    override fun computeHorizontalScrollExtent(state: RecyclerView.State): Int = width
    override fun computeHorizontalScrollOffset(state: RecyclerView.State): Int = scrollX

    fun setAxisLock(axisLock: AxisLock) {
        this.axisLock = axisLock
    }

    /**
     * Rebuilds all rectangles at once from the current pixel sizes. Scroll offsets are not reset.
     */
    fun setChannels(newChannels: List<Channel>) {
        channels = newChannels
        computeLayout()
        requestLayout()
    }

    fun configure(
        channelHeightDp: Float,
        itemSpacingDp: Float,
        channelSpacingDp: Float,
        pixelsPerInterval: Double,
        intervalMinutes: Int,
    ) {
        this.channelHeightDp = channelHeightDp
        this.itemSpacingDp = itemSpacingDp
        this.channelSpacingDp = channelSpacingDp
        this.pixelsPerInterval = pixelsPerInterval
        this.intervalMinutes = intervalMinutes
        // Pixel values are cut toward zero; for example, 1dp at density 2.625 gives 2px. The
        // rectangles are not rebuilt here.
        channelHeight = PixelUtil.toPixelFromDIP(channelHeightDp).toInt()
        itemSpacing = PixelUtil.toPixelFromDIP(itemSpacingDp).toInt()
        channelSpacing = PixelUtil.toPixelFromDIP(channelSpacingDp).toInt()
        requestLayout()
    }

    private fun computeLayout() {
        channelRects.clear()
        var maxX = 0
        var y = 0
        // Rows stack downward with channelSpacing between them but not after the last. Example:
        // three 160px rows with 2px spacing give contentHeight 484.
        channels.forEachIndexed { channelIndex, channel ->
            val row = SparseArray<Rect>()
            var x = 0
            // Boxes are placed by adding up widths, not by start times, so a gap in the schedule
            // leaves no gap in the row.
            channel.programs?.forEachIndexed { programIndex, program ->
                val isLast = programIndex == (channel.programs?.size ?: 0) - 1
                val width = measureProgramWidth(program, isLast)
                row.put(programIndex, Rect(x, y, x + width, y + channelHeight))
                x += width
                if (programIndex < (channel.programs?.size ?: 0) - 1) {
                    x += itemSpacing
                }
            }
            channelRects.put(channelIndex, row)
            maxX = max(maxX, x)
            y += channelHeight
            if (channelIndex < channels.size - 1) {
                y += channelSpacing
            }
        }
        contentWidth = maxX
        contentHeight = y
    }

    /**
     * Duration comes from the start and end times when both exist and end is later; otherwise it
     * comes from duration in seconds. Example: 30 minutes with intervalMinutes 30 and
     * pixelsPerInterval 150 gives 150dp, which is 300px at density 2. A program that is not last
     * loses a 2px itemSpacing, leaving 298. computeLayout adds that 2px back as the gap, so the
     * next box still starts at 300.
     */
    private fun measureProgramWidth(program: Program, isLast: Boolean): Int {
        val start = program.startTime?.time
        val end = program.endTime?.time
        val durationMs = if (start != null && end != null && end > start) {
            end - start
        } else {
            program.duration * 1000L
        }
        val pxWidth = (durationMs.toDouble() / (intervalMinutes * 60 * 1000L).toDouble() * pixelsPerInterval)
        val rounded = PixelUtil.toPixelFromDIP(pxWidth).toInt()
        return if (isLast) rounded else max(rounded - itemSpacing, 0)
    }

    /**
     * Layout params are reassigned only when the size changed, which avoids a new layout request
     * for unchanged views. The child is then measured at that size.
     */
    private fun applyChildSize(child: View, rect: Rect) {
        val width = max(rect.width(), 0)
        val height = max(rect.height(), 0)
        val lp = child.layoutParams as RecyclerView.LayoutParams
        if (lp.width != width || lp.height != height) {
            lp.width = width
            lp.height = height
            child.layoutParams = lp
        }
        measureChildWithMargins(child, 0, 0)
    }

    companion object {
        private fun scrollToHorizontalOffsetDeferred(layoutManager: EPGGridLayoutManager, offset: Int) {
            layoutManager.scrollToHorizontalOffset(offset)
        }

        private fun requestRecyclerRefresh(recyclerView: RecyclerView) {
            recyclerView.requestLayout()
            recyclerView.invalidate()
        }

        private fun requestRecyclerRefreshAfterUpdate(recyclerView: RecyclerView) {
            recyclerView.requestLayout()
            recyclerView.invalidate()
        }
    }
}
