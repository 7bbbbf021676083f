package tv.zenmetor.smartlib.engine.executor

import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import tv.zenmetor.smartlib.engine.manager.LoggerManager

/**
 * Executor used to execute Runnable elements
 */
internal class CoreExecutor {
    /**
     * Pending tasks that have been submitted before the executor start
     */
    private val pendingTasks: MutableList<Runnable>

    /**
     * ExecutorService used to execute Runnable
     */
    private var executorService: ExecutorService?

    /**
     * Thread on which the Executor is executing
     */
    private var executorThread: Thread?

    /**
     * Constructor
     */
    init {
        pendingTasks = ArrayList()
        executorService = null
        executorThread = null
    }

    /**
     * Start the Executor
     */
    fun start() {
        // A single thread means tasks run one at a time, in submission order, on the same thread
        // that later touches the JS context.
        executorService = Executors.newSingleThreadExecutor()

        executorService?.let { executorService ->
            try {
                // Blocks until the worker thread has recorded itself, so execute() can recognise
                // calls coming from that thread before any task runs.
                executorService.submit(Callable {
                    executorThread = Thread.currentThread()
                    executorThread
                }).get()
            } catch (e: ExecutionException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }

        // Tasks queued before start are replayed in order, and each one is awaited for up to 60
        // seconds before the next is submitted.
        synchronized(pendingTasks) {
            for (runnable in pendingTasks) {
                try {
                    executorService?.submit(runnable)?.get(60, TimeUnit.SECONDS)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            pendingTasks.clear()
        }
    }

    /**
     * Stop the Executor
     */
    fun stop() {
        executorService?.shutdownNow()
    }

    /**
     * Execute the given task
     * @param runnable task to execute
     */
    fun execute(runnable: Runnable) {
        // Before start, tasks are only queued, under the same lock that start() holds while
        // replaying them. After stop, isShutdown is true and tasks are dropped without running.
        if (Thread.currentThread() != executorThread &&
            synchronized(pendingTasks) { executorService == null && pendingTasks.add(runnable) }
        ) {
            return
        }
        if (executorService?.isShutdown == false) {
            // Runs inline on the executor thread, because submitting and then waiting there would
            // block on a task queued behind the current one.
            if (Thread.currentThread() != executorThread) {
                executorService?.submit(runnable)?.let {
                    try {
                        // The caller blocks for up to 60 seconds. On timeout the task stays queued
                        // or running, and the caller continues.
                        it.get(60, TimeUnit.SECONDS)
                    } catch (e: ExecutionException) {
                        e.printStackTrace()
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    } catch (e: TimeoutException) {
                        e.printStackTrace()
                    }
                }
            } else {
                runnable.run()
            }
        }
    }

    /**
     * Add a new task as the first item to execute - This should be used only before the executor starts
     * @param runnable task to execute
     */
    fun executeFirst(runnable: Runnable) {
        if (executorService == null) {
            // Index 0 places this task ahead of every task queued so far.
            synchronized(pendingTasks) { pendingTasks.add(0, runnable) }
        } else {
            LoggerManager.getInstance().printErrorLogs("BpkCoreExecutor", "Cannot execute first when the executor is started")
        }
    }

    companion object
}
