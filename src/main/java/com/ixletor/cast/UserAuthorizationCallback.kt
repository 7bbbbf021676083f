/*
 * Adapts the platform's authorization callback to a coroutine continuation, resuming it with
 * Success carrying the data or Failure carrying the error.
 */
package com.ixletor.cast

import errors.Error
import com.ixletor.vstb7.platform.UserAuthorizationData
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import callbacks.AuthorizationCallback
import results.Result

internal class UserAuthorizationCallback(
    private val continuation: Continuation<Result<UserAuthorizationData, Error>>,
) : AuthorizationCallback<UserAuthorizationData, Error> {
    override fun onResult(
        data: UserAuthorizationData?,
        error: Error?,
    ) {
        // Data takes precedence when both are given; when both are null the continuation is not
        // resumed.
        if (data != null) {
            continuation.resume(Result.Success(data))
        } else if (error != null) {
            continuation.resume(Result.Failure(error))
        }
    }
}
