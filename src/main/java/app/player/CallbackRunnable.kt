/*
 * Adapts a Callback0 to Runnable: each run calls callback.invoke once, and every action value,
 * including ones outside 0 to 4, takes that same path.
 */
package app.player

import callbacks.Callback0

class CallbackRunnable(val callback: Callback0, val action: Int) : Runnable {
    override fun run() {
        when (action) {

            0 -> callback.invoke()
            1 -> callback.invoke()
            2 -> callback.invoke()
            3 -> callback.invoke()
            4 -> callback.invoke()
            else -> callback.invoke()
        }
    }
}
