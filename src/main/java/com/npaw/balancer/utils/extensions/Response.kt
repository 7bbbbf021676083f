/*
 * Parses the Content-Length header as a Long, or -1 when missing or unparsable.
 */
package com.npaw.balancer.utils.extensions

import okhttp3.Response

internal fun Response.headersContentLength(): Long = headers["Content-Length"]?.toLongOrNull() ?: -1L
