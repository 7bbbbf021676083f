/*
 * Wraps a CoroutineScheduler, built once from the pool sizes, keep-alive time and name passed to
 * the constructor, as a coroutine dispatcher that also exposes the scheduler as its Executor;
 * closing the dispatcher closes that scheduler.
 */
package dispatch

import java.util.concurrent.Executor

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.scheduling.CoroutineScheduler

/**
 * Coroutine dispatcher backed by a [CoroutineScheduler].
 */
open class SchedulerDispatcher(
    corePoolSize: Int = SchedulerDefaults.corePoolSize,
    maxPoolSize: Int = SchedulerDefaults.maxPoolSize,
    idleWorkerKeepAliveNs: Long = SchedulerDefaults.idleWorkerKeepAliveNs,
    schedulerName: String = "CoroutineScheduler"
) : ExecutorCoroutineDispatcher() {
    val scheduler: CoroutineScheduler = CoroutineScheduler(
        corePoolSize,
        maxPoolSize,
        idleWorkerKeepAliveNs,
        schedulerName
    )

    override fun close() {
        scheduler.close()
    }
    /**
     * The scheduler itself is the Executor, so plain Runnables submitted here share the same
     * worker pool as dispatched coroutines.
     */
    override val executor: Executor get() = scheduler
    /**
     * The coroutine context is ignored; dispatch and dispatchYield differ only in the true flag
     * the yield path passes along.
     */
    override fun dispatch(context: CoroutineContext, block: Runnable): Unit = scheduler.c(block)

    // Yielded tasks are queued with tail dispatch
    override fun dispatchYield(context: CoroutineContext, block: Runnable): Unit = scheduler.c(block, true)
}
