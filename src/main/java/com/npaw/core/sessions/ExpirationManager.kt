/*
 * Decides whether a session has expired, either because too long has passed since the last request
 * or since the first one, and then sets the session to EXPIRED. onRequestSent records the request
 * times, and checkExpiration compares them with the current time under a lock. Each
 * checkExpiration call can also replace the idle timeout. Before any request both times are null,
 * so nothing expires.
 */
package com.npaw.core.sessions

import com.npaw.shared.core.sessions.Session

class ExpirationManager(
    private val session: Session,
    private var timeoutMs: Long,
    private var maxDurationMs: Long,
) {
    enum class ExpirationReason {
        NONE,
        IDLE,
        MAX_DURATION
    }

    private var lastRequestTime: Long? = null
    private var firstRequestTime: Long? = null
    private var isExpired: Boolean = false
    var expirationReason: ExpirationReason = ExpirationReason.NONE
        private set

    fun checkExpiration(currentExpirationTimeoutMs: Long? = null) {
        synchronized(this) {
            // A null argument, or one equal to the current timeout, leaves timeoutMs unchanged.
            val newTimeout = currentExpirationTimeoutMs.takeIf { it != timeoutMs }
            newTimeout?.let { timeoutMs = it }

            val currentTime = System.currentTimeMillis()
            val lastRequestTime = this.lastRequestTime
            val firstRequestTime = this.firstRequestTime

            // Idle is checked first, so when both limits are exceeded the reason is IDLE.
            when {
                // 1. Expiration by idle timeout
                lastRequestTime != null && (currentTime - lastRequestTime) > timeoutMs -> {
                    isExpired = true
                    expirationReason = ExpirationReason.IDLE
                    session.updateState(Session.State.EXPIRED)

                }

                // 2. Expiration by max duration
                firstRequestTime != null && (currentTime - firstRequestTime) > maxDurationMs -> {
                    isExpired = true
                    expirationReason = ExpirationReason.MAX_DURATION
                    session.updateState(Session.State.EXPIRED)
                }

                else -> {}
            }
        }
    }

    fun isExpired(): Boolean {
        checkExpiration()
        return isExpired
    }

    fun onRequestSent() {
        val currentTime = System.currentTimeMillis()

        if (firstRequestTime == null) {
            firstRequestTime = currentTime
        }

        synchronized(this) {
            lastRequestTime = currentTime
        }
    }
}
