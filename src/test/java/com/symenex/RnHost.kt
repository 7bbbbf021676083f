package com.symenex

import android.content.Context
import com.facebook.react.BaseReactPackage
import com.facebook.react.ReactApplication
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.uimanager.ViewManager
import com.facebook.soloader.ExternalSoMapping
import com.facebook.soloader.SoLoader
import com.google.android.gms.cast.framework.CastContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import java.lang.reflect.Proxy

/**
 * The JavaScript side of the React Native program, which isn't here (Hermes and the bundle): a
 * React context whose JS modules record what native code emits (and hand it to [onEmit]), the
 * registered packages' modules and view managers taken as React Native takes them (with
 * MainApplication), and promises that record how they settle. With the shadows below, maps are
 * Java ones instead of the native (JNI) maps.
 */
@Suppress("UNCHECKED_CAST")
class RnHost(app: Context) {
    init {
        // The React Native program's own manifest names its Cast options provider; the one
        // AndroidManifest.xml here names the native app's, so the host gives the app's meta-data
        // the program's provider, as its manifest would.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
            .putString(CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY, CastOptionsProvider::class.java.name)
    }

    /** Everything emitted to JavaScript, as "event payload". */
    val emitted = mutableListOf<String>()

    /** Called with each event's name and payload as native code emits it. */
    var onEmit: (String, Any?) -> Unit = { _, _ -> }

    val context: ReactApplicationContext = object : BridgeReactContext(app) {
        override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
            jsInterface.cast(Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(jsInterface)) { _, method, args ->
                // RCTDeviceEventEmitter.emit(name, data) or RCTEventEmitter.receiveEvent(tag, name, data)
                val line = if (method.name == "receiveEvent") "${args[1]} ${args[2]} (view ${args[0]})" else "${args[0]} ${args.getOrNull(1)}"
                emitted += line
                println("  emitted ${jsInterface.simpleName}: $line")
                if (method.name == "receiveEvent") onEmit(args[1] as String, args[2]) else onEmit(args[0] as String, args.getOrNull(1))
                null
            })

        // What a running instance answers: the registered module of a class, for modules that find each other.
        override fun hasActiveReactInstance() = true
        override fun <T : NativeModule> getNativeModule(nativeModuleInterface: Class<T>): T? =
            modules.values.firstOrNull { nativeModuleInterface.isInstance(it) }?.let { nativeModuleInterface.cast(it) }
    }

    /** MainApplication's packages, as its ReactNativeHost hands them to React Native. */
    val packages: List<ReactPackage> by lazy {
        ReactNativeHost::class.java.getDeclaredMethod("getPackages")
            .apply { isAccessible = true }.invoke((app as ReactApplication).reactNativeHost) as List<ReactPackage>
    }

    // React Native takes a BaseReactPackage's modules one by one when JavaScript first asks for
    // them (the core package's), and every other package's all at once.
    private val eager by lazy { packages.filter { it !is BaseReactPackage } }

    val modules: Map<String, NativeModule> by lazy {
        eager.flatMap { it.createNativeModules(context) }.associateBy { it.name }
    }

    val viewManagers: Map<String, ViewManager<*, *>> by lazy {
        eager.flatMap { it.createViewManagers(context) }.associateBy { it.name }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : NativeModule> module(name: String): T = modules.getValue(name) as T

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

    /** A promise as the bridge hands one to a @ReactMethod; [result] is how it settled, [value] what it resolved. */
    class Settled : Promise {
        @Volatile var result: String? = null
        @Volatile var value: Any? = null
        override fun resolve(value: Any?) {
            if (result != null) return  // a promise settles once
            this.value = value
            result = "resolved " + when (value) {
                is WritableNativeMap -> Shadow.extract<ShadowWritableNativeMap>(value).values
                is WritableNativeArray -> Shadow.extract<ShadowWritableNativeArray>(value).values
                else -> value
            }
        }
        override fun reject(code: String, message: String?) { if (result == null) result = "rejected $code: $message" }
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

    /** SoLoader in its test mode: the JVM has none of the app's native libraries. */
    @Implements(SoLoader::class)
    class ShadowSoLoader {
        companion object {
            @JvmStatic @Implementation fun init(context: Context, mapping: ExternalSoMapping?) = SoLoader.setInTestMode()
        }
    }

    /** React Native's JavaScript host (Hermes and the bundle) isn't here: its start does nothing. */
    @Implements(ReactInstanceManager::class)
    class ShadowReactInstanceManager {
        @Implementation fun createReactContextInBackground() = println("  (no JavaScript host: the React context is not started)")
    }

    /** Arguments' maps and arrays as Java ones. */
    @Implements(Arguments::class)
    class ShadowArguments {
        companion object {
            @JvmStatic @Implementation fun createMap(): WritableMap = JavaOnlyMap()
            @JvmStatic @Implementation fun createArray(): WritableArray = JavaOnlyArray()
        }
    }

    /** A WritableNativeArray that keeps its values in a Java array ([values]) instead of JNI. */
    @Implements(WritableNativeArray::class)
    class ShadowWritableNativeArray {
        val values = JavaOnlyArray()

        @Implementation fun __constructor__() {}
        @Implementation fun pushMap(map: ReadableMap?) =
            values.pushMap(if (map is WritableNativeMap) Shadow.extract<ShadowWritableNativeMap>(map).values else map)
    }

    /** A WritableNativeMap that keeps its values in a Java map ([values]) instead of JNI (needs the
     * bridge package instrumented, so that its native methods do nothing). */
    @Implements(WritableNativeMap::class)
    class ShadowWritableNativeMap {
        val values = JavaOnlyMap()

        @Implementation fun __constructor__() {}
        @Implementation fun putDouble(key: String, value: Double) = values.putDouble(key, value)
        @Implementation fun putString(key: String, value: String?) = values.putString(key, value)
        @Implementation fun putMap(key: String, value: ReadableMap?) =
            values.putMap(key, if (value is WritableNativeMap) Shadow.extract<ShadowWritableNativeMap>(value).values else value)

    }
}
