package com.ixletor

import android.app.Application
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import java.lang.reflect.Proxy

/**
 * The JavaScript side for the com.ixletor modules (Hermes and the bundle aren't here): a ReactApplicationContext
 * whose JS modules hand what native code emits to [onEmit], and promises that record how they settle.
 * With [ShadowArguments], Arguments' maps are Java ones instead of JNI ones.
 */
class ReactBridge(app: Application) {
    var onEmit: (String, Any?) -> Unit = { _, _ -> }

    val context: ReactApplicationContext = object : BridgeReactContext(app) {
        override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
            jsInterface.cast(Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(jsInterface)) { _, m, args ->
                if (m.name == "emit") onEmit(args[0] as String, args.getOrNull(1)) else null
            })
    }

    /** Calls a @ReactMethod (private ones too, as the bridge does) and waits until its promise settles. */
    fun call(module: Any, method: String, vararg args: Any?): Settled {
        val promise = Settled()
        val m = module.javaClass.declaredMethods.first { it.name == method && it.parameterCount == args.size + 1 }
        m.isAccessible = true
        m.invoke(module, *args, promise)
        val until = System.currentTimeMillis() + 10_000
        while (promise.result == null && System.currentTimeMillis() < until) { ShadowLooper.idleMainLooper(); Thread.sleep(5) }
        return promise
    }

    class Settled : Promise {
        @Volatile var result: String? = null
        @Volatile var value: Any? = null
        override fun resolve(value: Any?) { this.value = value; result = "resolved $value" }
        override fun reject(code: String, message: String?) { result = "rejected $code: $message" }
        override fun reject(code: String, throwable: Throwable?) = reject(code, throwable?.message)
        override fun reject(code: String, message: String?, throwable: Throwable?) = reject(code, message)
        override fun reject(throwable: Throwable) = reject("ERROR", throwable.message)
        override fun reject(throwable: Throwable, userInfo: WritableMap) = reject("ERROR", throwable.message)
        override fun reject(code: String, userInfo: WritableMap) = reject(code, userInfo.toString())
        override fun reject(code: String, throwable: Throwable?, userInfo: WritableMap) = reject(code, throwable?.message)
        override fun reject(code: String, message: String?, userInfo: WritableMap) = reject(code, message)
        override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) = reject(code ?: "ERROR", message)
        @Deprecated("as the interface") override fun reject(message: String) = reject("ERROR", message)
    }

    @Implements(Arguments::class)
    class ShadowArguments {
        companion object {
            @JvmStatic @Implementation fun createMap(): WritableMap = JavaOnlyMap()
            @JvmStatic @Implementation fun createArray(): WritableArray = JavaOnlyArray()
        }
    }
}
