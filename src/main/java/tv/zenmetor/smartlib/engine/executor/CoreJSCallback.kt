package tv.zenmetor.smartlib.engine.executor

import com.hippo.quickjs.android.JSObject

/**
 * Callback class for result of JS code evaluation
 */
internal fun interface CoreJSCallback {
    /**
     * Method called after the JS evaluation when the result is available
     * @param result result JSObject returned by the JS engine
     */
    fun run(result: JSObject)
}
