/*
 * Pairs an OkHttp request with the wall-clock milliseconds at construction.
 */
package com.npaw.balancer.models.api

import okhttp3.Request

public data class ChunkRequest(public val request: Request) {
    public val timestamp: Long = System.currentTimeMillis()
}
