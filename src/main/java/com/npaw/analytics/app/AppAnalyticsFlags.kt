package com.npaw.analytics.app

import com.npaw.analytics.session.Session

open class AppAnalyticsFlags(
    private val session: Session
) {

    // Public methods
    /**
     * Returns `true` if the analytics session is started and not expired.
     */
    fun isStarted(): Boolean {
        // An expired session counts as not started, even if it was started earlier.
        return session.isStarted() && !session.isExpired()
    }

}
