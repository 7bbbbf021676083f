/*
 * Collects upstream through a dropWhile collector. Each collect call gets its own fresh BooleanRef
 * flag, so separate collections never share matching state.
 */
package app.flow

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.`FlowKt__LimitKt$dropWhile$1$1`
import app.flow.b_2
import app.flow.c_2

class DropWhileFlow<T>(
    val upstream: b_2<T>,
    val predicate: suspend (T) -> Boolean
) : b_2<T> {
    override suspend fun collect(collector: c_2<T>) {
        val matchingFinished = Ref.BooleanRef()
        upstream.collect(`FlowKt__LimitKt$dropWhile$1$1`(matchingFinished, collector, predicate))
    }
}
