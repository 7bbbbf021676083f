// Stand-in for the vstb7 SDK's small formatting helpers (the SDK runtime is not here).
package me

fun Throwable.toThrowableString(): String = buildString {
    append(this@toThrowableString.javaClass.name).append(": ").append(message)
    cause?.let { append(" (cause: ").append(it.javaClass.name).append(": ").append(it.message).append(')') }
}
