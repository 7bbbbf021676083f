package tv.zenmetor.smartlib.engine.executor

import com.hippo.quickjs.android.JSValue

/**
 * Callback class for JSValue result of JS code evaluation
 */
internal open class MotorJSValueCallback : MotorJSCallback() {

    /**
     * Method called after the JS evaluation when the result is available.
     * @param result result JSValue returned by the JS engine
     */
    open fun callback(result: JSValue?) {
        // Overrides must call this so the thread in waitCallback is released.
        notifyCallback()
    }
}
