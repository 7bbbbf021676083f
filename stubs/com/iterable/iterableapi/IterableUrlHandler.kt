package com.iterable.iterableapi

import android.net.Uri

/**
 * Stand-in for Iterable's Android SDK URL callback, which can't be had here. Returns true when the
 * app handled the link itself.
 */
interface IterableUrlHandler {
    fun handleIterableURL(uri: Uri, context: IterableActionContext): Boolean
}
