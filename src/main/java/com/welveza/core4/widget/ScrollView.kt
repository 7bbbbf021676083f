/*
 * Extends the platform ScrollView to report vertical scroll state in AbsListView terms (idle,
 * touch scroll, fling), together with per-change Y deltas and fling velocities, to registered
 * VerticalScrollListeners. dispatchTouchEvent tracks whether a finger is down, fling marks a
 * fling, and onScrollChanged reports movement and restarts ScrollSettleHandler. That handler polls
 * the scroll position until it stops changing and then reports idle. setScrollState is the single
 * place where the state changes and listeners are told.
 */
package com.welveza.core4.widget

import android.annotation.TargetApi
import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.AbsListView
import java.util.ArrayList

class ScrollView : android.widget.ScrollView {

    companion object {
        /**
         * Delay in milliseconds after the last scroll change before the first check for whether
         * scrolling has settled.
         */
        private const val SCROLL_SETTLE_WAIT_MILLIS = 50
    }

    // Scroll states: 0 = idle, 1 = dragging, 2 = flinging
    private var scrollState: Int = AbsListView.OnScrollListener.SCROLL_STATE_IDLE
    /**
     * The first onScrollChanged delta is measured from 0.
     */
    private var lastScrollY = 0
    private var flinging = false
    private var touching = false

    private val verticalScrollListeners = ArrayList<VerticalScrollListener>()

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    @TargetApi(21)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /* region Public Members */

    fun addVerticalScrollListener(verticalScrollListener: VerticalScrollListener) {
        verticalScrollListeners.add(verticalScrollListener)
    }

    fun removeVerticalScrollListener(verticalScrollListener: VerticalScrollListener) {
        verticalScrollListeners.remove(verticalScrollListener)
    }

    /* endregion */

    /* region Private Members */

    private val scrollSettleHandler: ScrollSettleHandler = ScrollSettleHandler()

    /**
     * Walking from the end means a listener that removes itself in its callback does not shift the
     * ones still waiting to be called.
     */
    private fun onScrollStateChanged(newState: Int) {
        var i = verticalScrollListeners.size

        while (--i >= 0) {
            verticalScrollListeners[i].onScrollStateChanged(newState)
        }
    }

    private fun setScrollState(newState: Int) {
        // Repeated states are not reported, so listeners only see transitions; any value other
        // than the three known states throws.
        if (newState != scrollState) {
            if (newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || newState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Reaching idle resets both flags, ending any fling and touch in progress.
                    flinging = false
                    touching = false
                }

                scrollState = newState
                onScrollStateChanged(newState)
            } else {
                throw IllegalArgumentException("Scroll state not valid")
            }
        }
    }

    /* endregion */

    /* region View Events */

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touching = true
                flinging = false
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touching = false

                // The check is posted, so it runs after super.dispatchTouchEvent has handled the
                // up event; if that event started a fling, flinging is already true and idle is
                // not reported.
                post {
                    if (!flinging && !touching) {
                        setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    }
                }
            }
        }

        return super.dispatchTouchEvent(ev)
    }

    override fun fling(velocityY: Int) {
        super.fling(velocityY)

        flinging = true

        // The superclass fling is started first, and the state and listeners then follow, with the
        // same velocity super received.
        setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_FLING)

        var i = verticalScrollListeners.size

        while (--i >= 0) {
            verticalScrollListeners[i].onFling(velocityY)
        }
    }

    override fun onScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY)

        if (lastScrollY != scrollY) {
            // Positive when moving down the content, for example 130 - 100 = 30.
            val deltaY = scrollY - lastScrollY

            lastScrollY = scrollY

            if (touching) {
                // Movement without a finger down, such as a fling, does not switch the state to
                // touch scroll.
                setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
            }

            var i = verticalScrollListeners.size

            while (--i >= 0) {
                verticalScrollListeners[i].onScrollYChanged(deltaY)
            }

            // Each change restarts the settle countdown from the new position.
            scrollSettleHandler.onScroll(scrollY)
        }
    }

    /* endregion */

    /* region Private Classes */

    internal inner class ScrollSettleHandler : Handler() {

        /**
         * Position seen at the last check; separate from the outer lastScrollY.
         */
        private var lastScrollY: Int = 0

        internal fun onScroll(currentY: Int) {
            if (lastScrollY != currentY) {
                lastScrollY = currentY
                // Drops any pending check, so only the latest change schedules one.
                removeMessages(0)
                sendEmptyMessageDelayed(0, SCROLL_SETTLE_WAIT_MILLIS.toLong())
            }
        }

        override fun handleMessage(msg: Message) {
            // While a finger is down, no idle is reported here and polling stops; the posted check
            // from the touch-up handles that case.
            if (!touching) {
                val newScrollY = scrollY

                if (lastScrollY == newScrollY) {
                    setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                } else {
                    lastScrollY = newScrollY
                    removeMessages(0)
                    // Still moving, so checks again after 5 ms until two readings match.
                    sendEmptyMessageDelayed(0, 5)
                }
            }
        }
    }

    /* endregion */
}
