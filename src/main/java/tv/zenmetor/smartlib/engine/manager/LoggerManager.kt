/*
 * Routes tagged log messages, filtered by a numeric threshold, either to a JavaScript
 * "LoggerManager" singleton inside the QuickJS engine or, before CoreEngine is initialized, to a
 * LoggerHandler. setLogLevel stores the threshold locally and forwards it to the JS singleton. The
 * companion holds the shared instance and the helpers that call JS methods by name.
 */
package tv.zenmetor.smartlib.engine.manager

import com.hippo.quickjs.android.JSContext
import com.hippo.quickjs.android.JSFunction
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue
import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.system.LoggerHandler

class LoggerManager {

    val loggerHandler = LoggerHandler(this)

    /**
     * Starts at verbose, so every print method passes; setting NONE (-1) makes all five checks
     * fail.
     */
    private var currentLogLevel = LOG_LEVEL_OUTPUT_VERBOSE

    val logLevel: Int
        get() = currentLogLevel

    fun printDebugLogs(inTag: String, inLogs: String) {
        // Debug and verbose need level 1; info, warn and error pass at 0. Severities sent on are 0
        // verbose, 1 debug, 2 info, 3 warn, 4 error.
        if(logLevel >= LOG_LEVEL_OUTPUT_VERBOSE) printLogs(1, inTag, inLogs)
    }

    fun printInfoLogs(inTag: String, inLogs: String) {
        if(logLevel >= LOG_LEVEL_OUTPUT_BASIC) printLogs(2, inTag, inLogs)
    }

    fun printErrorLogs(inTag: String, inLogs: String) {
        if(logLevel >= LOG_LEVEL_OUTPUT_BASIC) printLogs(4, inTag, inLogs)
    }

    fun printWarnLogs(inTag: String, inLogs: String) {
        if(logLevel >= LOG_LEVEL_OUTPUT_BASIC) printLogs(3, inTag, inLogs)
    }

    fun printVerboseLogs(inTag: String, inLogs: String) {
        if(logLevel >= LOG_LEVEL_OUTPUT_VERBOSE) printLogs(0, inTag, inLogs)
    }



    /**
     * Applies no threshold itself, so direct callers bypass logLevel. The JS printLogs gets level,
     * tag, text and undefined as its fourth argument.
     */
    fun printLogs(inLevel: Int, inTag: String, inLogs: String) {
        val lEngine = CoreEngine.getInstance()
        if (lEngine.isInitialized()) {
            val lContext = lEngine.getJSContext()
            lEngine.getSingleton("LoggerManager") { lLoggerManager ->
                invokeJsPrintLogs(lContext, inLevel, inTag, inLogs, lLoggerManager)
            }
        } else {
            loggerHandler.log(inLevel, inTag, inLogs, null)
        }
    }

    fun setLogLevel(logLevelOutput: Int) {
        currentLogLevel = logLevelOutput
        // The JS side receives the same integer that was stored in currentLogLevel.
        CoreEngine.getInstance().getSingleton("LoggerManager") {
            invokeJsSetLogLevel(logLevelOutput, it)
        }
    }

    fun setLogRedirectListener(listener: LogRedirectListener?) {
        this.redirectListener = listener;
    }



    var redirectListener: LogRedirectListener? = null
        private set

    interface LogRedirectListener {
        fun onLog(log: String)
    }

    companion object {

        const val LOG_LEVEL_OUTPUT_NONE = -1
        const val LOG_LEVEL_OUTPUT_BASIC = 0
        const val LOG_LEVEL_OUTPUT_VERBOSE = 1

        /**
         * Only the getter is synchronized; the setter is not annotated.
         */
        @get:Synchronized @JvmStatic
        var instance : LoggerManager = LoggerManager()

        private  fun invokeJsPrintLogs(context: JSContext, level : Int, tag: String, logs : String, receiver: JSObject) {
            // Looks up printLogs by property name, casts it to JSFunction and invokes it with
            // receiver as this.
            receiver.getProperty("printLogs").cast(JSFunction::class.java).invoke(receiver, arrayOf<JSValue>(
                context.createJSNumber(level),
                context.createJSString(tag),
                context.createJSString(logs),
                context.createJSUndefined()
            ))
        }

        private fun invokeJsSetLogLevel(logLevel: Int, receiver: JSObject) {
            receiver.getProperty("setLogLevel").cast(JSFunction::class.java).invoke(receiver, arrayOf<JSValue>(
                CoreEngine.getInstance().getJSContext().createJSNumber(logLevel)
            ))
        }
    }
}
