// Stand-in for the vstb7 SDK's one-shot callback (the SDK runtime is not here): a result or a failure.
package callbacks

fun interface Callback {
    fun onResult(result: Any?, failure: Any?)
}
