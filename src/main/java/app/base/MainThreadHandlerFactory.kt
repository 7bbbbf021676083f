/*
 * Builds a Handler on a given Looper whose messages are asynchronous, so display sync barriers do
 * not hold them back.
 */
package app.base

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.annotation.VisibleForTesting
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainThreadHandlerFactory {
    init {
        // Builds a dispatcher on the main looper at first access; runCatching swallows any
        // reflection failure.
        runCatching {
            this.createMainHandler(Looper.getMainLooper()).asCoroutineDispatcher()
        }
    }

    @Volatile
    private var choreographer: Choreographer? = null

    @VisibleForTesting
    @JvmStatic
    fun createMainHandler(looper: Looper?): Handler {
        // API 28 and up have the static Handler.createAsync, looked up here by reflection.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Handler::class.java.getDeclaredMethod(
                    "createAsync",
                    Looper::class.java
                )
                .invoke(null, looper) as Handler
        } else try {
            // Older releases have a hidden constructor taking an async flag, passed as true; if it
            // is absent, a plain synchronous Handler is used.
            Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.javaPrimitiveType
            )
                .newInstance(looper, null, true)
        } catch (ignored: NoSuchMethodException) {
            Handler(looper)
        }
    }
}
