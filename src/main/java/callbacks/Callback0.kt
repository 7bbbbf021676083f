package callbacks

/**
 * A callback without arguments.
 */
fun interface Callback0 {
    fun invoke()
}
