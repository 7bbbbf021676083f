/*
 * Caches JS singleton instances taken from a script module by name. getSingleton finds the class
 * property on the module, calls its getInstance with no arguments and stores the result, so each
 * name is built only once. attachHandler and initSingleton call a method of that name on the
 * cached instance, with Kotlin arguments turned into JS values by QuickJSUtils.
 */
package tv.zenmetor.smartlib.engine

import com.hippo.quickjs.android.JSFunction
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue
import tv.zenmetor.motorjs.QuickJSUtils

internal class CoreSingleton(private val module: JSObject) {
    /**
     * Filled lazily by getSingleton; entries are never removed.
     */
    private val singletons = HashMap<String, JSObject>()

    /**
     * Calls the singleton's attachHandler with the given arguments, creating the singleton first
     * if it is not cached yet.
     */
    fun attachHandler(name: String, vararg parameters: Any?) {
        val singleton = getSingleton(name)
        singleton.getProperty("attachHandler")
            .cast(JSFunction::class.java)
            .invoke(singleton, QuickJSUtils.toJSValueArray(parameters))
    }

    fun getSingleton(name: String): JSObject {
        var instance = singletons[name]
        // On a cache miss, getInstance is invoked with the class object as this and an empty
        // argument array.
        if (instance == null) {
            val singletonClass = module.getProperty(name).cast(JSObject::class.java)
            instance = singletonClass.getProperty("getInstance")
                .cast(JSFunction::class.java)
                .invoke(singletonClass, arrayOfNulls<JSValue>(0))
                .cast(JSObject::class.java)
            singletons[name] = instance
        }
        return instance!!
    }

    /**
     * Calls init on the singleton, with this bound to the singleton; CoreEngine uses this to hand
     * each native handler's JS object to its script counterpart.
     */
    fun initSingleton(name: String, vararg parameters: Any?) {
        val singleton = getSingleton(name)
        singleton.getProperty("init")
            .cast(JSFunction::class.java)
            .invoke(singleton, QuickJSUtils.toJSValueArray(parameters))
    }
}
