package tv.zenmetor.smartlib.engine.executor

import android.util.SparseArray

import androidx.annotation.Keep

import com.hippo.quickjs.android.JSFunction
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue
import com.hippo.quickjs.android.JavaMethod

import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean

import tv.zenmetor.motorjs.JSContext
import tv.zenmetor.motorjs.QuickJSUtils
import tv.zenmetor.smartlib.ad.pal.AdPalSession
import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.system.RequestHandler

/**
 * Class used to process asynchronous requests executed in separated thread outside of the Java executor
 */
internal class CoreWorker(private val coreEngine: CoreEngine) {

    /**
     * Reference to JS context from CoreEngine
     */
    private val jsContext: JSContext

    /**
     * Reference to CoreExecutor from CoreEngine
     */
    private val coreExecutor: CoreExecutor

    /**
     * JS object referencing JobManager when accessing QuickJS from CoreWorker
     */
    private val jobManager: JSObject

    /**
     * Array used to keep active tasks running in separated thread
     */
    private val tasks: SparseArray<Thread>

    /**
     * Constructor
     */
    init {
        jsContext = coreEngine.jsContext
        coreExecutor = coreEngine.coreExecutor
        // All JobManager calls below go through this JS object, on whichever thread invokes them.
        jobManager = coreEngine.coreSingleton.getSingleton("JobManager")

        //Initialize the object with methods
        jsContext.evaluate("CoreWorker = {};", "coreworker.js")

        // The getMethod signatures must match the Kotlin methods (Int, String, Int, Int). A
        // mismatch is only printed, and every function after the failing one is left unset.
        val coreWorker = jsContext.globalObject.getProperty("CoreWorker") as JSObject
        try {
            coreWorker.setProperty("async", jsContext.createJSFunction(this, JavaMethod.create(Void::class.java, CoreWorker::class.java.getMethod("async", Int::class.java, String::class.java, Int::class.java, Int::class.java))))
            coreWorker.setProperty("sync", jsContext.createJSFunction(this, JavaMethod.create(Void::class.java, CoreWorker::class.java.getMethod("sync", Int::class.java, String::class.java, Int::class.java, Int::class.java))))
            coreWorker.setProperty("interrupt", jsContext.createJSFunction(this, JavaMethod.create(Void::class.java, CoreWorker::class.java.getMethod("interrupt", Int::class.java))))
            coreWorker.setProperty("cancel", jsContext.createJSFunction(this, JavaMethod.create(Void::class.java, CoreWorker::class.java.getMethod("cancel", Int::class.java))))
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }
        tasks = SparseArray()
    }

    /**
     * Create an AsyncTask in a new Thread and start it
     * @param id internal id of the task
     * @param command command corresponding to the task type
     * @param delay delay in milliseconds before the task is started
     * @param timeout timeout in milliseconds before the task is cancelled
     */
    @Keep
    fun async(id: Int, command: String, delay: Int, timeout: Int) {
        // The thread starts before it is registered. If it finishes first, its entry stays until a
        // later cleanFinishedTasks pass drops it as no longer alive.
        val asyncTask = AsyncTask(id, command, delay.toLong(), timeout.toLong())
        asyncTask.start()
        synchronized(tasks) {
            cleanFinishedTasks()
            tasks.put(id, asyncTask)
        }
    }

    /**
     * Create a SyncTask and execute it in the calling thread
     * @param id internal id of the task
     * @param command command corresponding to the task type
     * @param delay delay in milliseconds before the task is started
     * @param timeout timeout in milliseconds before the task is cancelled
     */
    @Keep
    fun sync(id: Int, command: String, delay: Int, timeout: Int) {
        // SyncTask.start runs the whole task, including delay and request, on this thread before
        // returning. Its entry is never alive, so the next cleanup removes it.
        val syncTask = SyncTask(id, command, delay.toLong(), timeout.toLong())
        syncTask.start()
        synchronized(tasks) {
            cleanFinishedTasks()
            tasks.put(id, syncTask)
        }
    }

    /**
     * Cancel a task defined by its id
     */
    @Keep
    fun cancel(id: Int) {
        // An unknown or already removed id is ignored. The cast holds because SyncTask extends
        // AsyncTask.
        synchronized(tasks) {
            val task = tasks[id]
            if (task != null) {
                (task as AsyncTask).cancel()
                tasks.remove(id)
            }
        }
    }

    /**
     * Clean finished tasks still in this list
     */
    private fun cleanFinishedTasks() {
        // Iterates from the end so removeAt does not shift entries not yet visited. Callers hold
        // the tasks lock.
        for (i in tasks.size() - 1 downTo 0) {
            val task = tasks[tasks.keyAt(i)] as AsyncTask
            if (task.isFinished()) {
                tasks.removeAt(i)
            }
        }
    }

    /**
     * Interrupt the request of a task without cancelling the task
     * The task is kept in the Worker
     * @param id internal id of the Task
     */
    @Keep
    fun interrupt(id: Int) {
        // Cancels only the request in progress. The task keeps its entry and its active flag.
        synchronized(tasks) {
            val task = tasks[id]
            if (task != null) {
                (task as AsyncTask).interruptTask()
            }
        }
    }

    /**
     * Request result class
     */
    internal interface WorkerResult {
        /**
         * Return a JSObject corresponding to the result
         * @param context JS Context
         * @return JSObject
         */
        fun toJSObject(context: JSContext): JSObject
    }

    /**
     * Request class
     */
    internal interface WorkerTask {
        /**
         * Cancel the request
         */
        fun cancel()
    }

    /**
     * Asynchronous task class working in separated thread
     */
    internal open inner class AsyncTask @Keep constructor(
        /**
         * The internal id of the Task
         */
        var mId: Int,
        /**
         * The command associated with the task e.g. post, get, waitNonce
         */
        var command: String,
        /**
         * The delay in milliseconds before starting a task
         */
        var delay: Long,
        /**
         * The timeout in milliseconds before cancelling a task if not completed
         */
        var timeout: Long
    ) : Thread() {
        /**
         * Timeout thread that trigger timeout callback
         */
        var timeoutThread: TimeoutThread? = null

        /**
         * Result of the task
         */
        var workerResult: WorkerResult? = null

        /**
         * Request of the task when using a post or get command
         */
        var workerTask: WorkerTask? = null

        /**
         * Active status of the task or not
         */
        var active: AtomicBoolean

        /**
         * Creation date of the Task
         */
        var date: Long

        /**
         * Request information defined by the JS for post or get command
         */
        var info: Map<String?, Any?>

        /**
         * Cancel the task
         */
        fun cancel() {
            // Clearing active first makes every later active check skip its step. interrupt()
            // wakes sleep(delay) with InterruptedException.
            active.set(false)
            interrupt()

            // Stops the timer so no timeout notification follows a cancel.
            timeoutThread?.let {
                it.cancel()
                it.interrupt()
            }
        }

        /**
         * Execute the task
         */
        open fun execute() {
            // start timeout thread
            if (timeout >= 0) {
                // A negative timeout disables the timer. The timer starts before the delay, so the
                // delay counts toward the timeout.
                timeoutThread = TimeoutThread()
                timeoutThread?.start()
            }

            try {
                // delay
                if (delay > 0) {
                    sleep(delay)
                }

                // active is rechecked before each step because cancel() and the timer clear it
                // from other threads.
                if (active.get()) {
                    // notify CoreWorker to get request info required by post or get commands
                    if (requestInfoNeeded(command)) {
                        // JS access is routed onto the executor thread. execute() waits up to 60
                        // seconds for this block, so info is normally filled before process reads
                        // it.
                        coreExecutor.execute {
                            val getRequestInfoMethod = jobManager.getProperty("requestInfo").cast(JSFunction::class.java)
                            val requestInfo = getRequestInfoMethod.invoke(jobManager, jsContext.createJSNumber(mId)).cast(JSObject::class.java)

                            //Execute the job into the JS context
                            QuickJSUtils.executePendingJobs(jsContext)
                            info = QuickJSUtils.toMap(jsContext, requestInfo)
                        }
                    }
                }

                // process command
                if (active.get()) {
                    try {
                        // An exception here is printed and leaves workerResult null, so no result
                        // is sent and only an armed timer notifies JS.
                        workerResult = process(command, info, true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                if (active.get()) {
                    // JobManager.result(id, result) runs on the executor thread.
                    workerResult?.let { result ->
                        coreExecutor.execute {
                            // notify result
                            val requestResult = result.toJSObject(jsContext)
                            val completeRequestMethod = jobManager.getProperty("result").cast(JSFunction::class.java)
                            completeRequestMethod.invoke(jobManager, jsContext.createJSNumber(mId), requestResult)

                            // execute the job into the JS context
                            QuickJSUtils.executePendingJobs(jsContext)
                        }
                    }
                }
            } catch (e: InterruptedException) {
                // do nothing - the task has been interrupted or cancelled
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // cleanup the task
            synchronized(tasks) {
                // The finished task removes its own entry, so cancel and interrupt can no longer
                // find it.
                val t = tasks[mId]
                if (t != null) {
                    tasks.remove(mId)
                }
            }

            // cleanup the timeout thread
            if (timeoutThread != null) {
                // Stops the timer from notifying. The timer thread is not interrupted here and
                // sleeps out its remaining time.
                timeoutThread?.cancel()
            }
        }

        /**
         * Process the task for a given command
         * @param command task command linked this Task
         * @param info information from the request linked to the task
         * @param async boolean indicating if the task is an asynchronous one
         * @return result of the task
         */
        fun process(command: String?, info: Map<String?, Any?>, async: Boolean): WorkerResult {
            when (command) {
                "get" -> {
                    // info must hold url as String, headers as a map and timeout as Long. A
                    // missing key or another type throws, and the exception is printed by the
                    // caller.
                    val url = info["url"] as String
                    val headers = info["headers"] as Map<String, String>
                    val timeout = info["timeout"] as Long
                    val request = coreEngine.requestHandler.createGetRequest(url, headers, timeout.toInt())
                    // Stored before execute() so interruptTask can cancel the request while it
                    // runs.
                    workerTask = request
                    return request.execute()
                }
                "post" -> {
                    val url = info["url"] as String
                    val headers = info["headers"] as Map<String, String>
                    val body = info["body"] as String
                    val timeout = info["timeout"] as Long
                    val request = coreEngine.requestHandler.createPostRequest(url, headers, body, timeout.toInt())
                    workerTask = request
                    return request.execute()
                }
                "waitNonce" -> {
                    val adPalSession = coreEngine.internalAdManager.generateAdPalSession(async)
                    return object : WorkerResult {
                        override fun toJSObject(context: JSContext): JSObject {
                            val result = jsContext.createJSObject()
                            try {
                                if (adPalSession != null) {
                                    result.setProperty("adPalSession", adPalSession.createJSObject(this@CoreWorker.jsContext))
                                } else {
                                    result.setProperty("adPalSession", jsContext.createJSUndefined())
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            return result
                        }
                    }
                }
                else -> {
                    // An unknown command yields an empty result with code -1.
                    return RequestHandler.RequestResult(null, null, -1, "", "")
                }
            }
        }

        /**
         * Indicate if requests are required to be done in the JavaScript context
         * @param command command linked to the task
         * @return boolean indicating if requests are needed
         */
        private fun requestInfoNeeded(command: String?): Boolean {
            return command == "post" || command == "get"
        }

        /**
         * Check if the task has finished or could be discarded
         * @return boolean indicating if the task has finished
         */
        fun isFinished(): Boolean {
            // This is a security to avoid to keep a task for more time than expected
            return !active.get() || !isAlive || System.currentTimeMillis() - date > delay + timeout + 60000
        }

        /**
         * Interrupt the request of the task
         */
        fun interruptTask() {
            // Only get and post set workerTask. Before process reaches the request, this does
            // nothing.
            if (workerTask != null) {
                workerTask?.cancel()
            }
        }

        /**
         * Run the task
         */
        override fun run() {
            execute()
        }

        /**
         * TimeoutThread monitoring the time to cancel a request if has not completed before the timeout
         */
        internal inner class TimeoutThread : Thread() {
            /**
             * Thread is running or not
             */
            @Volatile
            private var running: Boolean = true

            /**
             * Cancel the thread and the task
             */
            fun cancel() {
                // Also clears the task's active flag, so the task skips its remaining steps.
                active.set(false)
                running = false
            }

            /**
             * Execute the thread
             */
            override fun run() {
                try {
                    sleep(timeout)
                    // running is false if the task completed or was cancelled during the sleep.
                    if (running) {
                        // Marks the task inactive before notifying, so the task's later active
                        // checks skip sending a result.
                        cancel()
                        coreExecutor.execute {
                            // notify timeout
                            val completeRequestMethod = jobManager.getProperty("timeout").cast(JSFunction::class.java)
                            completeRequestMethod.invoke(jobManager, jsContext.createJSNumber(mId))

                            //Execute the job into the JS context
                            QuickJSUtils.executePendingJobs(jsContext)
                        }
                    }
                } catch (ignored: InterruptedException) {
                }
            }
        }

        init {
            info = LinkedHashMap()
            // date is the start point for the discard limit in isFinished.
            date = System.currentTimeMillis()
            active = AtomicBoolean(true)
        }
    }

    /**
     * Synchronous task class executed in the calling thread
     */
    internal inner class SyncTask(mId: Int, command: String, delay: Long, timeout: Long) : AsyncTask(mId, command, delay, timeout) {
        /**
         * Execute run method
         */
        override fun start() {
            // No thread is created. The task runs in the caller's thread, which is why run is
            // empty.
            execute()
        }

        /**
         * Run nothing
         */
        override fun run() {
            //do nothing
        }

        /**
         * Execute the task
         */
        override fun execute() {
            // start timeout thread
            if (timeout >= 0) {
                timeoutThread = TimeoutThread()
                timeoutThread?.start()
            }

            try {
                // delay
                if (delay > 0) {
                    // Sleeping here blocks the calling thread for the whole delay.
                    sleep(delay)
                }

                // JobManager is called directly, without coreExecutor, and request info is fetched
                // for every command, not only get and post.
                if (active.get()) {
                    val getRequestInfoMethod = jobManager.getProperty("requestInfo") as JSFunction

                    val requestInfo = getRequestInfoMethod.invoke(jobManager, jsContext.createJSNumber(mId)) as JSObject

                    //Execute the job into the JS context
                    QuickJSUtils.executePendingJobs(jsContext)
                    info = QuickJSUtils.toMap(jsContext, requestInfo)
                }

                // process command
                if (active.get()) {
                    try {
                        workerResult = process(command, info, false)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                if (active.get()) {
                    workerResult?.let { result ->
                        // notify result
                        val requestResult = result.toJSObject(jsContext)
                        val completeRequestMethod = jobManager.getProperty("result").cast(JSFunction::class.java)

                        completeRequestMethod.invoke(jobManager, jsContext.createJSNumber(mId), requestResult)

                        //Execute the job into the JS context
                        QuickJSUtils.executePendingJobs(jsContext)
                    }
                }
            } catch (e: InterruptedException) {
                // do nothing - the task has been interrupted or cancelled
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // cleanup the task
            synchronized(tasks) {
                // Same self-removal as AsyncTask, done before sync() registers the entry.
                val t = tasks[mId]
                if (t != null) {
                    tasks.remove(mId)
                }
            }

            // cleanup the timeout thread
            if (timeoutThread != null) {
                timeoutThread?.cancel()
            }
        }

    }
}
