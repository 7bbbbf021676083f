package app.tasks

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

/** Resumes cont with the finished task's exception or result, or cancels it for a cancelled task. */
class CompletionListener<T>(private val cont: CancellableContinuation<Any?>) : OnCompleteListener<T> {
    override fun onComplete(task: Task<T>) {
        val e = task.exception
        if (e != null) {
            cont.resumeWithException(e)
        } else if (task.isCanceled) {
            cont.cancel()
        } else {
            cont.resume(task.result)
        }
    }
}
