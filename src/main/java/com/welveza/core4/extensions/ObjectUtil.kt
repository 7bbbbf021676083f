package com.welveza.core4.extensions

import java.lang.ref.WeakReference

/** This object as T when it is an instance of type, else null. */
fun <T> Any?.castIfAssignableFrom(type: Class<T>): T? =
        if (this != null && type.isInstance(this)) type.cast(this) else null

fun <T> T.weak(): WeakReference<T> = WeakReference(this)
