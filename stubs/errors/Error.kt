// Stand-in for the vstb7 SDK's error types (the SDK runtime is not here): an error is a code, a description
// and an optional context and cause; createError/ErrorFactory/PlayerError build them.
package errors

interface Error {
    val errorCode: Int
    val description: String
    val contextDescription: String?
    val underlyingError: Error?
    val shortErrorCode: Int get() = errorCode and 0xffff
    val message: String? get() = description

    companion object {
        fun create(code: Int, message: String): Error = SdkError(code, message)
    }
}

data class SdkError(
    override val errorCode: Int,
    override val description: String,
    override val contextDescription: String? = null,
    override val underlyingError: Error? = null,
) : Error {
    override fun toString() = "Error(code=$errorCode, description=$description" +
        (contextDescription?.let { ", context=$it" } ?: "") + ")"
}

fun createError(code: Int, message: String, contextDescription: String? = null, underlyingError: Error? = null): Error =
    SdkError(code, message, contextDescription, underlyingError)

object ErrorFactory {
    @JvmStatic
    fun createError(code: Int, message: String, context: Any? = null): Error =
        SdkError(code, message, (context as? Throwable)?.toString() ?: context?.javaClass?.simpleName)
}

/** An error of a player (a Cast receiver call that failed, ...), thrown or handed to listeners. */
class PlayerError(override val errorCode: Int, override val description: String, override val contextDescription: String? = null) :
    RuntimeException(description), Error {
    override val underlyingError: Error? get() = null
    override val message: String get() = description
    companion object {
        @JvmStatic fun create(code: Int, message: String, context: String? = null) = PlayerError(code, message, context)
    }
}
