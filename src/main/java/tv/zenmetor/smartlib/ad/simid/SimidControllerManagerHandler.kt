/*
 * Picks and attaches a SIMID adapter for a player and exposes adapter loading to JavaScript.
 * JavaScript calls loadSimidControllerAdapters through the object from createJSObject, which
 * registers the webview and generic adapter classes. attachSimidController then builds a fresh
 * adapter of each registered class until one accepts the player. It schedules the JavaScript-side
 * binding on the core executor and returns that adapter at once. Until adapters are loaded, every
 * attach only logs a warning and returns null.
 */
package tv.zenmetor.smartlib.ad.simid

import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue
import com.hippo.quickjs.android.JavaMethod
import tv.zenmetor.motorjs.JSContext
import tv.zenmetor.motorjs.QuickJSUtils
import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.manager.LoggerManager

class SimidControllerManagerHandler(private val jsContext: JSContext) {

    private lateinit var jsSimidControllerAdapters: JSObject;
    /**
     * Maps each adapter key to its class; loading again overwrites the same keys rather than
     * adding duplicates.
     */
    private val adapterClasses: HashMap<String, Class<*>> = HashMap();
    fun attachSimidController(simidController: Any, origin: String?): SimidControllerAdapterHandler? {
        // HashMap iteration order is unspecified, so when a player satisfies more than one adapter
        // the winner is not fixed; a constructor or check failure is printed and the next class is
        // tried.
        for (adapterClass in adapterClasses.values) {
            try {
                val adapterHandler = adapterClass.getConstructor().newInstance() as SimidControllerAdapterHandler;
                if (adapterHandler.checkSimidController(simidController)) {
                    // The executor binding and the same-thread hook are not ordered against each
                    // other, and the returned adapter may not yet be bound to its JavaScript
                    // object.
                    CoreEngine.getInstance().coreExecutor.execute { attachAdapterAsync(this, adapterHandler, simidController, origin) }
                    adapterHandler.attachSimidControllerOnSameThread(simidController, origin)
                    return adapterHandler;
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        LoggerManager.getInstance().printWarnLogs("BpkSimidControllerManagerHandler", "Simid Controller type: " + simidController.javaClass.name);
        return null;
    }

    private fun attachAdapterAsync(handler: SimidControllerManagerHandler, adapterHandler: SimidControllerAdapterHandler, simidController: Any, origin: String?) {
        val jsSimidControllerAdapter = QuickJSUtils.create(handler.jsContext, "smartlib.SimidControllerAdapter")
        // The Boolean result of attachSimidController is ignored here.
        adapterHandler.attachSimidController(jsSimidControllerAdapter, simidController, origin)
    }


    fun createJSObject() : JSObject {
        val jsSimidControllerManager = jsContext.createJSObject()
        try {
            jsSimidControllerManager.setProperty("loadSimidControllerAdapters", jsContext.createJSFunction(this, JavaMethod.create(JSValue::class.java, this.javaClass.getMethod("loadSimidControllerAdapters"))))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsSimidControllerManager
    }

    fun loadSimidControllerAdapters(): JSValue {
        // Each call replaces the lateinit object; the returned object maps each key to a string of
        // its own name, for example webview to "webview".
        jsSimidControllerAdapters = jsContext.createJSObject()

        try {
            adapterClasses.put("webview", WebViewSimidControllerAdapter::class.java)
            jsSimidControllerAdapters.setProperty("webview", jsContext.createJSString("webview"))
        } catch (t: Exception) {
        }

        try {
            adapterClasses.put("generic", GenericSimidControllerAdapter::class.java)
            jsSimidControllerAdapters.setProperty("generic", jsContext.createJSString("generic"))
        } catch (t: Exception) {
        }
        return jsSimidControllerAdapters
    }

    companion object {
    }
}
