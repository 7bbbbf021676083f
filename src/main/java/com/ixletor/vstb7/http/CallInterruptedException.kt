/*
 * Subclass of HttpClientException that passes its message and its optional Throwable and Error
 * causes straight through.
 */
package com.ixletor.vstb7.http

import errors.Error

class CallInterruptedException(message: String,
                               cause: Throwable? = null, erroneousCause: Error? = null) :
    HttpClientException(message, cause, erroneousCause)
