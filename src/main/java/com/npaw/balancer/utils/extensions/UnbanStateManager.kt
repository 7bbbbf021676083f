/*
 * Process-wide flag: once an unban is marked performed, canUnban returns false until reset.
 */
package com.npaw.balancer.utils.extensions

import java.util.concurrent.atomic.AtomicBoolean

internal object UnbanStateManager {
    private val pendingProbe = AtomicBoolean(false)

    fun canUnban(): Boolean = !pendingProbe.get()

    fun markUnbanPerformed() {
        pendingProbe.set(true)
    }

    fun reset() {
        pendingProbe.set(false)
    }
}
