@file:JvmName("HandlerUtil")

package com.welveza.core4.util

import android.os.Handler
import android.os.Looper

/**
 * The handler is created on first use and bound to the main looper, so posts run on the main
 * thread from any caller.
 */
private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Posts to main thread, running immediately if already on it and immediateIfMain is true.
 * Defaulted to false.
 */
fun post(immediateIfMain: Boolean = false, runnable: () -> Unit) {
    if (immediateIfMain && (Looper.myLooper() == Looper.getMainLooper())) {
        runnable()
    } else {
        handler.post(runnable)
    }
}

fun postDelayed(delayMillis: Long, runnable: () -> Unit) {
    handler.postDelayed(runnable, delayMillis)
}
