/*
 * Vertical scroll, fling and scroll-state callbacks; each default body does nothing.
 */
package com.welveza.core4.widget

interface VerticalScrollListener {

    fun onScrollYChanged(scrollY: Int) {}
    fun onFling(velocity: Int) {}
    fun onScrollStateChanged(state: Int) {}
}
