package app.tasks

import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine

// Returns the task's result at once when it has finished, otherwise suspends until it completes.
suspend fun Task<*>.awaitTask(): Any? {
    if (isComplete) {
        val e = exception
        if (e == null) {
            // A cancelled task has no exception, so cancellation must be checked here, before the
            // result is read.
            if (isCanceled) throw CancellationException("Task $this was cancelled normally.")
            return result
        } else {
            throw e
        }
    }
    return suspendCancellableCoroutine<Any?> {
        addOnCompleteListener(com.google.common.util.concurrent.MoreExecutors.directExecutor(), CompletionListener(it))
    }
}
