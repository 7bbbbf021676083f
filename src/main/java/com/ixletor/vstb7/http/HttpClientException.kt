/*
 * Defines a sealed base for HTTP client exceptions that carry a message, an optional Throwable
 * cause and an optional Error.
 */
package com.ixletor.vstb7.http

import errors.Error
import me.toThrowableString

/**
 * Abstraction of exceptions thrown by the HTTP client.
 */
sealed class HttpClientException(
    override val message: String?,
    override val cause: Throwable?,
    val erroneousCause: Error?) : Exception() {

    /**
     * Only the parts that are present are printed. For example, message "x" with no causes gives
     * "[ message= x ]".
     */
    override fun toString() = buildString {
        append("[ ")

        append("message= ").append(message)
        cause?.let {
            append(", ").append("cause= ").append(it.toThrowableString())
        }
        erroneousCause?.let {
            append(", ").append("erroneousCause= ").append(it.toString())
        }

        append(" ]")
    }
}
