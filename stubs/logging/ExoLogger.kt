// Stand-in for the vstb7 SDK's logger (the SDK runtime is not here): lazily built messages written to
// android.util.Log under a tag, from a level up, when enabled; LoggerFactory builds one from a config block.
package logging

import android.util.Log

class ExoLogger internal constructor(
    private val tag: String,
    private val level: Level,
    private val enabled: Boolean,
) {
    enum class Level(val priority: Int) { VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR) }

    fun log(at: Level, message: () -> String) {
        if (enabled && at >= level) Log.println(at.priority, tag, message())
    }
    fun verbose(message: () -> String) = log(Level.VERBOSE, message)
    fun debug(message: () -> String) = log(Level.DEBUG, message)
    fun info(message: () -> String) = log(Level.INFO, message)
    fun warn(message: () -> String) = log(Level.WARN, message)
    fun warning(message: () -> String) = log(Level.WARN, message)
    fun error(message: () -> String) = log(Level.ERROR, message)
    fun e(message: () -> String) = log(Level.ERROR, message)
    fun exception(throwable: Throwable, message: () -> String) = log(Level.ERROR) { message() + "\n" + android.util.Log.getStackTraceString(throwable) }

    companion object {
        @JvmStatic fun defaultLevel() = Level.INFO
    }
}

class LoggerFactory private constructor() {
    class Settings {
        internal var tag = "vstb7"
        internal var level = ExoLogger.defaultLevel()
        internal var enabled = true
        internal var includeStackTrace = false
        internal var errorReporting = false
        fun tag(tag: String) { this.tag = tag }
        fun level(level: ExoLogger.Level) { this.level = level }
        fun enabled(enabled: Boolean) { this.enabled = enabled }
        fun includeStackTrace(include: Boolean) { includeStackTrace = include }
        fun logToConsole(enabled: Boolean) { this.enabled = enabled }
        fun errorReporting(report: Boolean) { errorReporting = report }
    }

    fun loggerWith(configure: Settings.() -> Unit): ExoLogger =
        Settings().apply(configure).let { ExoLogger(it.tag, it.level, it.enabled && Logger.config.enabled) }

    companion object {
        private val instance = LoggerFactory()
        @JvmStatic fun getInstance() = instance
    }
}
