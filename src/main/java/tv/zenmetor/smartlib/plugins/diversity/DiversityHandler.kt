/*
 * Bridges a Diversity library, loaded by class name, into the engine's JavaScript context. The
 * constructor reads coreEngine.coreSingleton, keeps the engine's JSContext and logs the library
 * version. createJSObject then exposes init and release as JS functions bound to this handler.
 */
package tv.zenmetor.smartlib.plugins.diversity

import android.content.Context
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JavaMethod
import java.lang.reflect.InvocationTargetException
import tv.zenmetor.motorjs.JSContext
import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.manager.LoggerManager

class DiversityHandler @Throws(
    ClassNotFoundException::class,
    IllegalAccessException::class,
    NoSuchMethodException::class,
    InvocationTargetException::class
) constructor(
    mApplicationContext: Context,
    coreEngine: CoreEngine,
) {
    init {
        coreEngine.coreSingleton
    }

    val jsContext: JSContext = coreEngine.jsContext

    init {
        LoggerManager.instance.printInfoLogs(TAG, "Init Diversity...")
        val version =
            Class.forName("tv.zenmetor.diversity.Diversity").getMethod("getVersion").invoke(null)
        LoggerManager.instance.printInfoLogs(TAG, "Version: $version")
    }

    fun createJSObject(): JSObject? {
        val jsObject = jsContext.createJSObject()
        try {
            jsObject.setProperty(
                "init",
                jsContext.createJSFunction(
                    this,
                    JavaMethod.create(
                        Void::class.java,
                        DiversityHandler::class.java.getMethod("init")
                    )
                )
            )
            jsObject.setProperty(
                "release",
                jsContext.createJSFunction(
                    this,
                    JavaMethod.create(
                        Void::class.java,
                        DiversityHandler::class.java.getMethod("release")
                    )
                )
            )
        } catch (e: Exception) {
            // A failure is printed, and the object is still returned with whichever functions were
            // set before it.
            e.printStackTrace()
        }
        return jsObject
    }

    fun init() {
    }

    fun release() {
    }

    companion object {
        private const val TAG = "BpkDiversityHandler"
    }
}
