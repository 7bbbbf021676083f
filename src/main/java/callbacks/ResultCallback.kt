package callbacks

/**
 * Receives the outcome of a request: its result, or the error that ended it.
 */
abstract class ResultCallback {
    abstract fun onSuccess(o: Any?)

    abstract fun onError(error: Throwable)
}
