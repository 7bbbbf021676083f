package tv.zenmetor.smartlib.engine.executor

/**
 * Callback class for string result of JS code evaluation
 */
internal open class MotorJSStringCallback : MotorJSCallback() {

    /**
     * Method called after the JS evaluation when the result is available.
     * @param result result string returned by the JS engine
     */
    open fun callback(result: String?) {
        // Overrides must call this so the thread in waitCallback is released.
        notifyCallback()
    }
}
