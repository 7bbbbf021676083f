// Stand-in for the vstb7 SDK's result type (the SDK runtime is not here): a call's value or its error.
package results

sealed class Result<out V, out E> {
    data class Success<out V>(val value: V) : Result<V, Nothing>()
    data class Failure<out E>(val error: E) : Result<Nothing, E>()
}
