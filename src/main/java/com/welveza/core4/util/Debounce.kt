package com.welveza.core4.util

import android.os.SystemClock
import android.view.View
import com.welveza.core4.extensions.weak
import java.lang.ref.WeakReference

/**
 * Debouncing helper class.
 * Used to prevent onClick-related actions from occuring in too quick of succession, such
 *  as when an onClick action triggers a transition like a navigation or dialog open.
 *
 *  By default, the debounce will allow one message per-key per debounceMs (default 300).
 *  Because of this, in many cases, the default key on a single onClick action
 *  is perfectly fine and there's no problem. In some cases, it may be more desired
 *  to make or debounce keys more specific to ensure the necessary onClicks can still
 *  occur concurrently; in these cases, it's recommended to pass a variable such as
 *  'view' in each call.
 *
 *  Debouncing can be performed via the helper anywhere that onClick occurs via
 *  Debounce.debounceOnClick() OR through the predefined OnClickListener wrapper classes
 */
object Debounce {
    const val DEBOUNCE_MS = 300L

    // must be weak- don't want to hold objects, specifically don't want to mem leak views
    private val lastDebouncedGroups: LinkedHashMap<WeakReference<Any>, Long> = LinkedHashMap()

    /**
     * Returns true and records the time when the key's last accepted click is more than debounceMs
     * ago. Otherwise it returns false and leaves the time unchanged.
     */
    fun debounceOnClick(lastDebouncedKey: Any = Debounce, debounceMs: Long = DEBOUNCE_MS): Boolean {
        // apply GC
        lastDebouncedGroups
            .filterTo(LinkedHashMap()) { it.key.get() == null }
            .keys
            .forEach { lastDebouncedGroups.remove(it) }

        // extract existing entry and value, if it exists
        var existingKey: WeakReference<Any>? = null
        // A key with no entry starts at 0, so its first click passes.
        var lastDebounced: Long = 0L

        for ((key, value) in lastDebouncedGroups) {
            // Keys match by equality on the referent. The found reference is reused, so one key
            // never gets duplicate entries.
            if (key.get() == lastDebouncedKey) {
                existingKey = key
                lastDebounced = value
            }
        }

        // check debounce
        val now = SystemClock.elapsedRealtime()
        return if (now - lastDebounced > debounceMs) {
            // The key is held weakly. Once its object is collected, the entry is pruned on the
            // next call.
            lastDebouncedGroups[existingKey ?: lastDebouncedKey.weak()] = now
            true
        } else {
            false
        }
    }

    /**
     * The check uses debounceKey, not the clicked view, unless a key is passed in.
     */
    class OnClickListener(
        private val debounceKey: Any = Debounce,
        private val debounceMs: Long = DEBOUNCE_MS,
        private val delegate: () -> Unit
    ): View.OnClickListener
    {
        override fun onClick(v: View) {
            if (debounceOnClick(debounceKey, debounceMs)) {
                delegate.invoke()
            }
        }
    }

    class ViewOnClickListener(
        private val debounceKey: Any = Debounce,
        private val debounceMs: Long = DEBOUNCE_MS,
        private val delegate: View.OnClickListener
    ): View.OnClickListener
    {
        override fun onClick(v: View) {
            if (debounceOnClick(debounceKey, debounceMs)) {
                delegate.onClick(v)
            }
        }
    }
}
