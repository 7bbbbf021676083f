/*
 * An untyped TypedError: since it has no overrides, isType and isOneOf return false, and friendly
 * text comes only from a flagged message or title.
 */
package com.welveza.core4.service.exception

class UnknownError(cause: Throwable? = null,
                   message: String? = cause?.message,
                   messageIsFriendly: Boolean = false,
                   title: String? = null,
                   errorResponse: Any? = null
) : TypedError(cause, message, messageIsFriendly, title, errorResponse)
