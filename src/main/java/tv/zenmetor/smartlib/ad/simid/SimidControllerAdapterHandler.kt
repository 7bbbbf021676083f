/*
 * Base for SIMID controller adapters that connect a native player to a JavaScript adapter object.
 * Subclasses decide in checkSimidController which players they accept. attachSimidController
 * stores the JavaScript object and exposes getName and detachSimidController on it. Message
 * methods queue work on the core executor, and that work calls the JavaScript object's
 * onMessageReceived or onMessageSent while an adapter object is still set.
 */
package tv.zenmetor.smartlib.ad.simid

import com.hippo.quickjs.android.JSFunction
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JavaMethod
import tv.zenmetor.motorjs.JSContext
import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.executor.CoreExecutor

abstract class SimidControllerAdapterHandler() {

    var jsSimidControllerAdapter: JSObject? = null

    /**
     * Both values come from the CoreEngine singleton at construction, so the engine must be
     * available before any adapter is instantiated.
     */
    private val coreExecutor: CoreExecutor = CoreEngine.getInstance().getCoreExecutor();
    private val jsContext: JSContext = CoreEngine.getInstance().getJSContext();

    abstract fun checkSimidController(player: Any): Boolean

    /**
     * getName is the JVM getter of the name property, found by reflection; a NoSuchMethodException
     * is printed and swallowed, leaving the properties unset. This base version always returns
     * false.
     */
    open fun attachSimidController(jsSimidControllerAdapter: JSObject, player: Any, origin: String?): Boolean {
        this.jsSimidControllerAdapter = jsSimidControllerAdapter
        try {
            jsSimidControllerAdapter.setProperty("getName", jsContext.createJSFunction(this, JavaMethod.create(String::class.java, SimidControllerAdapterHandler::class.java.getMethod("getName"))))
            jsSimidControllerAdapter.setProperty("detachSimidController", jsContext.createJSFunction(this, JavaMethod.create(String::class.java, SimidControllerAdapterHandler::class.java.getMethod("detachSimidController"))))
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }
        return false
    }

    open fun attachSimidControllerOnSameThread(player: Any, origin: String?) {
    }

    open fun detachSimidController() {
        jsSimidControllerAdapter = null
    }

    open fun detachSimidControllerOnSameThread(){}

    abstract val name: String

    // Forwards the message to the JS adapter on the core executor
    open fun onMessageReceived(message: String) {
        // The null check in the dispatch runs later on the executor, so a message queued before
        // detach is dropped if detach has already cleared the adapter.
        coreExecutor.execute(Runnable { dispatchMessageReceived(this, message) })
    }

    // Forwards the message to the JS adapter on the core executor
    open fun onMessageSent(message: String) {
        coreExecutor.execute(Runnable { dispatchMessageSent(this, message) })
    }

    companion object {
        /**
         * Calls the JavaScript onMessageReceived with the adapter object as this and the message
         * wrapped as a JavaScript string.
         */
        private fun dispatchMessageReceived(handler: SimidControllerAdapterHandler, message: String) {
            if (handler.jsSimidControllerAdapter != null) {
                handler.jsSimidControllerAdapter!!.getProperty("onMessageReceived").cast(JSFunction::class.java).invoke(handler.jsSimidControllerAdapter, handler.jsContext.createJSString(message))
            }
        }

        private fun dispatchMessageSent(handler: SimidControllerAdapterHandler, message: String) {
            if (handler.jsSimidControllerAdapter != null) {
                handler.jsSimidControllerAdapter!!.getProperty("onMessageSent").cast(JSFunction::class.java).invoke(handler.jsSimidControllerAdapter, handler.jsContext.createJSString(message))
            }
        }
    }
}
