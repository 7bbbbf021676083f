/*
 * Settles a React Native promise from analytics initialization: success resolves true, failure
 * rejects with the error code as text and the error message.
 */
package com.ixletor.analytics

import com.facebook.react.bridge.Promise
import callback.InitializationCallback
import errors.Error

class InitCallback(

    private val promise: Promise,
) : InitializationCallback {
    override fun onError(error: Error) {
        promise.reject(error.errorCode.toString(), error.message)
    }

    override fun onSuccess() {
        promise.resolve(true)
    }
}
