package com.iterable.iterableapi

/**
 * Stand-in for Iterable's Android SDK in-app callback, which can't be had here. Decides for each new
 * message whether it is shown.
 */
interface IterableInAppHandler {
    fun onNewInApp(message: IterableInAppMessage): InAppResponse

    enum class InAppResponse {
        SHOW,
        SKIP
    }
}
