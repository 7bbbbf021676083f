/*
 * Carries an enum error type alongside a runtime error and resolves display text from it. A
 * caller-supplied message is shown only when it is flagged friendly; otherwise the text comes from
 * the enum, if it implements WithMessage.
 */
package com.welveza.core4.service.exception

import android.content.res.Resources

open class KnownError(val knownErrorType: Enum<*>,
                      cause: Throwable? = null,
                      message: String? = knownErrorType.name,
                      messageIsFriendly: Boolean = false,
                      title: String? = null,
                      errorResponse: Any? = null
) : TypedError(cause, message, messageIsFriendly, title, errorResponse) {

    /**
     * Without the friendly flag, the default message (the enum's name) is skipped and the enum's
     * own text is used, or null if the enum has none.
     */
    override fun getFriendlyMessage(resources: Resources) = message?.takeIf { messageIsFriendly }
            ?: (knownErrorType as? WithMessage)?.getMessage(resources)
    override fun getFriendlyTitle(resources: Resources) = title
            ?: (knownErrorType as? WithMessage)?.getTitle(resources)
    override fun isOneOf(vararg errorTypes: Enum<*>) = errorTypes.contains(knownErrorType)
    override fun isType(knownErrorType: Enum<*>) = this.knownErrorType == knownErrorType

    interface WithMessage {
        fun getMessage(resources: Resources): String?=null
        fun getTitle(resources: Resources): String?=null
    }
}
