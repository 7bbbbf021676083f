package com.bravedex.epggridmodule.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.animation.Interpolator
import androidx.recyclerview.widget.RecyclerView
import com.bravedex.epggridmodule.managers.EPGGridLayoutManager
import kotlin.math.abs

/**
 * A custom RecyclerView that locks scrolling to one axis at a time (horizontal or vertical)
 * to prevent diagonal scrolling. Once a scroll direction is detected, only that direction
 * is allowed until the touch is released.
 */
class AxisLockedRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * NONE means no axis has been chosen yet, so scroll deltas pass through on both axes.
     */
    private enum class ScrollAxis {
        NONE, HORIZONTAL, VERTICAL
    }

    private var lockedAxis: ScrollAxis = ScrollAxis.NONE
    private var touchStartX = 0f
    private var touchStartY = 0f
    /**
     * Movement smaller than the platform touch slop counts as jitter and never locks an axis.
     */
    private val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop

    init {
        // Reset axis lock when scrolling stops
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Also clears the lock for scrolls that end without ACTION_UP or ACTION_CANCEL
                // reaching this view.
                if (newState == SCROLL_STATE_IDLE) {
                    lockedAxis = ScrollAxis.NONE
                }
            }
        })
    }

    private fun applyAxisToManager() {
        // If the layout manager is not an EPGGridLayoutManager, this returns without effect and
        // only the clamping in this view applies.
        val epggridLayoutManager = layoutManager as? EPGGridLayoutManager ?: return
        val axis = when (lockedAxis) {
            ScrollAxis.HORIZONTAL -> EPGGridLayoutManager.AxisLock.HORIZONTAL
            ScrollAxis.VERTICAL -> EPGGridLayoutManager.AxisLock.VERTICAL
            ScrollAxis.NONE -> EPGGridLayoutManager.AxisLock.NONE
        }
        epggridLayoutManager.setAxisLock(axis)
    }

    private fun resetManagerScroll() {
        val epggridLayoutManager = layoutManager as? EPGGridLayoutManager ?: return
        epggridLayoutManager.resetAxisLock()
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Reset axis lock on new touch
                lockedAxis = ScrollAxis.NONE
                touchStartX = e.x
                touchStartY = e.y
                resetManagerScroll()
            }

            // Once an axis is chosen it stays fixed for the rest of the gesture. Only ACTION_DOWN,
            // ACTION_UP, ACTION_CANCEL or the idle state clear it.
            MotionEvent.ACTION_MOVE -> {
                // Detect which axis has moved more
                if (lockedAxis == ScrollAxis.NONE) {
                    // Deltas are measured from the ACTION_DOWN point, not from the last move, so
                    // slow drags still add up past the slop. With a slop of 8, dx=10 and dy=6 lock
                    // horizontal.
                    val dx = (e.x - touchStartX).toInt()
                    val dy = (e.y - touchStartY).toInt()

                    // Determine dominant axis if movement exceeds touch slop
                    if (abs(dx) >= touchSlop || abs(dy) >= touchSlop) {
                        // A tie goes to HORIZONTAL.
                        lockedAxis = if (abs(dx) >= abs(dy)) {
                            ScrollAxis.HORIZONTAL
                        } else {
                            ScrollAxis.VERTICAL
                        }
                        applyAxisToManager()
                    }
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Reset axis lock when touch ends
                lockedAxis = ScrollAxis.NONE
                resetManagerScroll()
            }
        }

        // The event always reaches RecyclerView. The lock only decides which deltas the overrides
        // below let through.
        return super.onTouchEvent(e)
    }

    override fun scrollBy(x: Int, y: Int) {
        // Only allow scrolling along the locked axis
        when (lockedAxis) {
            // Only the other axis's delta is zeroed, so the locked axis keeps moving.
            ScrollAxis.HORIZONTAL -> super.scrollBy(x, 0)
            ScrollAxis.VERTICAL -> super.scrollBy(0, y)
            ScrollAxis.NONE -> super.scrollBy(x, y)
        }
    }

    override fun nestedScrollBy(dx: Int, dy: Int) {
        // Apply axis locking here as well
        when (lockedAxis) {
            ScrollAxis.HORIZONTAL -> super.nestedScrollBy(dx, 0)
            ScrollAxis.VERTICAL -> super.nestedScrollBy(0, dy)
            ScrollAxis.NONE -> super.nestedScrollBy(dx, dy)
        }
    }

    override fun smoothScrollBy(dx: Int, dy: Int, interpolator: Interpolator?) {
        // Lock smooth scroll to the detected axis
        when (lockedAxis) {
            ScrollAxis.HORIZONTAL -> super.smoothScrollBy(dx, 0, interpolator)
            ScrollAxis.VERTICAL -> super.smoothScrollBy(0, dy, interpolator)
            ScrollAxis.NONE -> super.smoothScrollBy(dx, dy, interpolator)
        }
    }
}
