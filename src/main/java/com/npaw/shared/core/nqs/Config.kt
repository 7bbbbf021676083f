/*
 * Holds service and timing settings in seconds. The MS properties multiply by 1000, so the default
 * beatTime of 30 gives 30000.
 */
package com.npaw.shared.core.nqs

open class Config(
    open val host: String = "",
    open val token: String? = null,
    open val pingTime: Int = 5,
    open val beatTime: Int = 30,
    open val sessionTime: Int = 120,
    open val cdnBalancer: Int = 1,
    open val videoTime: Int? = null
) {
    val beatTimeMS: Long get() = beatTime * 1000L
    val pingTimeMS: Long get() = pingTime * 1000L
}
