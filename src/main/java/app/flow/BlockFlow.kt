package app.flow

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.internal.a_2
import n4.h_2

open class BlockFlow<T>(
    val block: suspend h_2<T>.() -> Unit,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = -2,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : a_2<T>(context, capacity, onBufferOverflow) {
    /**
     * Runs block with the collector as its receiver, so every collection runs block again from the
     * start.
     */
    override suspend fun b(collector: h_2<T>) {
        block(collector)
    }

    /**
     * Copies keep the same block and change only context, capacity and overflow behaviour.
     */
    override fun c(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: BufferOverflow
    ): a_2<T> = BlockFlow(
        block, context, capacity, onBufferOverflow
    )

    final override fun toString(): String = "block[$block] -> ${super.toString()}"
}
