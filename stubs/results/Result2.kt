// Stand-in for the vstb7 SDK's second result type (the SDK runtime is not here): both branches carry a value
// (the failure's is the error).
package results

sealed class Result2<out S, out F> {
    data class Success<out S>(val value: S) : Result2<S, Nothing>()
    data class Failure<out F>(val value: F) : Result2<Nothing, F>() {
        val error: F get() = value
    }
}
