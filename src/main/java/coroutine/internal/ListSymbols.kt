package coroutine.internal

internal object ListSymbols {
    /** Marks the next link of a closed list. */
    @JvmField
    val CLOSED = Any()
}
