// Stand-in for the vstb7 SDK's authorization callback (the SDK runtime is not here): data or an error.
package callbacks

interface AuthorizationCallback<T, E> {
    fun onResult(data: T?, error: E?)
}
