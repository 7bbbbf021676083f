package com.iterable.iterableapi

/**
 * Stand-in for Iterable's Android SDK in-app manager, which can't be had here. It holds the in-app
 * messages of the current user; nothing fills it without the vendor's server.
 */
class IterableInAppManager internal constructor() {

    private val stored = ArrayList<IterableInAppMessage>()

    /** A copy of the messages not yet consumed. */
    val messages: List<IterableInAppMessage>
        @Synchronized get() = ArrayList(stored)

    @Synchronized
    internal fun remove(messageId: String) {
        stored.removeAll { it.messageId == messageId }
    }

    @Synchronized
    internal fun clear() {
        stored.clear()
    }
}
