package com.ixletor.vstb7

import java.util.concurrent.ConcurrentHashMap

/**
 * Hands objects between the native modules by key: the player module adds each player as "Player-<id>" and its
 * config as "PlayerConfig-<id>"; the analytics and cast modules read them from here.
 */
object QPDataBus {
    private val entries = ConcurrentHashMap<String, Any>()

    fun get(key: String): Any? = entries[key]

    fun add(key: String, value: Any) {
        entries[key] = value
    }

    fun remove(key: String): Any? = entries.remove(key)
}
