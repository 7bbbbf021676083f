/*
 * A child session for one view that shares its root's config, and its value joins getRoot() and
 * the view id with an underscore. Every state query first lets an ExpirationManager check the idle
 * and 24-hour limits, refreshing the idle timeout from the current config. Every sent request also
 * updates the manager's request times.
 */
package com.npaw.core.sessions

import com.npaw.shared.core.sessions.Session

open class VideoSession(
    val viewId: Long,
    rootSession: Session,
) : Session(
    config = rootSession.getConfig(),
    rootSession = rootSession
) {
    private val expirationManager: ExpirationManager? = ExpirationManager(
        session = this,
        timeoutMs = getSessionTimeoutMs(),
        maxDurationMs = DEFAULT_MAX_DURATION_SESSION_MS
    )

    /**
     * Prefers videoTime over sessionTime, both in seconds: 30 gives 30000 ms, while zero or a
     * negative value falls back to 120000 ms.
     */
    private fun getSessionTimeoutMs(): Long {
        val seconds = getConfig().videoTime ?: getConfig().sessionTime
        return when {
            seconds > 0 -> seconds * 1_000L
            else -> DEFAULT_SESSION_TIMEOUT_MS
        }
    }

    val expirationReason
        get() = expirationManager?.expirationReason

    override fun getState(): State {
        expirationManager?.checkExpiration(getSessionTimeoutMs())
        return getCurrentState()
    }

    override fun getValue(): String = "${getRoot()}_$viewId"

    override fun isActive(): Boolean {
        expirationManager?.checkExpiration(getSessionTimeoutMs())
        return super.isActive()
    }

    override fun isExpired(): Boolean {
        expirationManager?.checkExpiration(getSessionTimeoutMs())
        return super.isExpired()
    }

    override fun onRequestSent() {
        super.onRequestSent()
        expirationManager?.onRequestSent()
    }

    companion object {
        private const val DEFAULT_MAX_DURATION_SESSION_MS = 86_400_000L // 24 hours in ms.
        private const val DEFAULT_SESSION_TIMEOUT_MS = 120_000L // 2 minutes.
    }

}
