/*
 * Turns a suspending producer block into a channel-backed flow. When collected, the block runs in
 * the producer scope, and whatever it sends reaches the collector through a channel built from the
 * given context, capacity and overflow policy.
 */
package app.flow

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.channels.ProducerScope

@OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
open class BlockFlow<T>(
    val block: suspend ProducerScope<T>.() -> Unit,
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = Channel.BUFFERED,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {
    override suspend fun collectTo(scope: ProducerScope<T>) {
        block(scope)
    }

    /**
     * Fusing operators rebuild the flow here, keeping the same block but with new channel
     * settings.
     */
    override fun create(
        context: CoroutineContext,
        capacity: Int,
        onBufferOverflow: BufferOverflow
    ): ChannelFlow<T> = BlockFlow(
        block, context, capacity, onBufferOverflow
    )

    final override fun toString(): String = "block[$block] -> ${super.toString()}"
}
