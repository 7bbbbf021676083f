package com.ixletor.vstb7.http

import errors.Error

/**
 * Exception thrown when the response body is malformed and cannot be parsed.
 */
class ResponseDeserializationException(
    message: String,
    cause: Throwable? = null,
    erroneousCause: Error? = null
): HttpClientException(message, cause, erroneousCause)
