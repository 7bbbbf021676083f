package com.welveza.core4.util

/**
 * Like lazy, but without synchronization; for single-UI-thread usage
 */
fun <T> lazyFast(op: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) { op() }
