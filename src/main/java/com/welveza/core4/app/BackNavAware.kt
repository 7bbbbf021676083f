package com.welveza.core4.app

/** A screen that may consume the back key before its host handles it. */
interface BackNavAware {
    /** Returns true when the back key was consumed. */
    fun onBackPressed(): Boolean
}
