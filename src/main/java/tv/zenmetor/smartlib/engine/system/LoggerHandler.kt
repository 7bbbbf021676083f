/*
 * Gives JavaScript a single log function. When the LoggerManager has a redirect listener, the
 * function formats the line itself and sends it there; otherwise it writes to the Android log
 * through LogInstrumentation. Levels 0 to 4 stand for verbose, debug, info, warn and error.
 */
package tv.zenmetor.smartlib.engine.system

import android.os.Process

import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue
import com.hippo.quickjs.android.JavaMethod
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation

import java.text.SimpleDateFormat
import java.util.Date

import tv.zenmetor.motorjs.JSContext
import tv.zenmetor.smartlib.engine.manager.LoggerManager

@Instrumented
class LoggerHandler internal constructor(private val loggerManager: LoggerManager) {
    fun createJSObject(context: JSContext): JSObject {
        val jsLogger: JSObject = context.createJSObject()
        try {
            // getMethod needs the exact signature: Int::class.java is the primitive int, followed
            // by two Strings and a JSValue.
            jsLogger.setProperty("log", context.createJSFunction(this,
                JavaMethod.create(Void::class.java, this::class.java.getMethod("log",
                    Int::class.java, String::class.java, String::class.java, JSValue::class.java))))
        } catch (ex: NoSuchMethodException) {
            ex.printStackTrace()
        }
        return jsLogger
    }

    fun log(logLevel: Int, tag: String, logs: String, jsCallBackId: JSValue?) {
        // The listener is checked on every call, so setting or clearing it switches the output
        // path at once.
        if (loggerManager.redirectListener != null) {
            val simpleDateFormat = "yyyy-MM-dd HH:mm:ss:SSS"
            // The prefix holds a millisecond timestamp, the process id and the thread id; e.g.
            // level 3, tag Net and text down give that prefix followed by W/Net: down.
            val previousLog = SimpleDateFormat(simpleDateFormat).format(Date()) + " " + Process.myPid() + "-" + Thread.currentThread().id + " "
            val formattedLog: String = when (logLevel) {
                0 -> {
                    previousLog + "V/"
                }
                1 -> {
                    previousLog + "D/"
                }
                2 -> {
                    previousLog + "I/"
                }
                3 -> {
                    previousLog + "W/"
                }
                4 -> {
                    previousLog + "E/"
                }
                else -> {
                    previousLog
                }
            }
            loggerManager.redirectListener?.onLog("$formattedLog$tag: $logs")
        } else {
            // On this path a level outside 0 to 4 writes nothing.
            when (logLevel) {
                0 -> {
                    LogInstrumentation.v(tag, logs)
                }
                1 -> {
                    LogInstrumentation.d(tag, logs)
                }
                2 -> {
                    LogInstrumentation.i(tag, logs)
                }
                3 -> {
                    LogInstrumentation.w(tag, logs)
                }
                4 -> {
                    LogInstrumentation.e(tag, logs)
                }
                else -> {
                }
            }
        }
    }

}
