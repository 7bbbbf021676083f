// Stand-in for the vstb7 SDK's logging (the SDK runtime is not here): android.util.Log under one tag, with a
// level and on/off switch that the app's log config sets.
package logging

import android.util.Log

data class LogConfig(val enabled: Boolean = true, val level: Int = Log.INFO, val tag: String = "vstb7")

object Logger {
    @Volatile var config = LogConfig()
        private set

    @JvmStatic fun setConfig(config: LogConfig) { this.config = config }

    fun log(level: Int, message: String) {
        val c = config
        if (c.enabled && level >= c.level) Log.println(level, c.tag, message)
    }
}
