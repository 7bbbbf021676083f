/*
 * Base runtime error whose message defaults to the cause's message. Display text and type checks
 * return null or false unless a subclass overrides them.
 */
package com.welveza.core4.service.exception

import android.content.res.Resources

abstract class TypedError(cause: Throwable?=null,
                        message: String?=cause?.message,
                        val messageIsFriendly: Boolean = false,
                        val title: String? = null,
                        open val errorResponse: Any? = null
) : RuntimeException(message, cause) {

    /**
     * A message not flagged friendly yields null, so callers need their own fallback.
     */
    open fun getFriendlyMessage(resources: Resources) = message?.takeIf { messageIsFriendly }
    open fun getFriendlyTitle(resources: Resources) = title
    open fun isOneOf(vararg errorTypes: Enum<*>) = false
    open fun isType(knownErrorType: Enum<*>) = false

}
