package com.ixletor.vstb7.player.internal.exo.error

import errors.Error

/**
 * Runtime exception that carries an [Error]'s code, message and context description.
 */
class ErrorfulException(
    override val errorCode: Int,
    override val message: String,
    override val contextDescription: String?
) : RuntimeException(), Error {

    override var underlyingError: Error? = null
        private set

    override val description: String
        get() = message

    // Lower 16 bits of the error code
    override val shortErrorCode: Int
        get() = errorCode and 0xffff

    /**
     * Copies only code, description and context from the given error; its underlyingError is not
     * carried over, so it starts null.
     */
    constructor(error: Error) : this(error.errorCode, error.description, error.contextDescription)
}
