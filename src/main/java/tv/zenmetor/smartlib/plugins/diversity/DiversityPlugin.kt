/*
 * Registers a DiversityHandler as a JS object named DiversityPluginManager on the engine's core
 * singleton, at most once until release is called. A failure is logged and leaves the plugin
 * uninitialized.
 */
package tv.zenmetor.smartlib.plugins.diversity

import android.content.Context
import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.CoreSingleton
import tv.zenmetor.smartlib.engine.manager.LoggerManager

class DiversityPlugin(context: Context, coreEngine: CoreEngine) {
    /**
     * Falls back to the given context when applicationContext is null.
     */
    private val context: Context = context.applicationContext ?: context
    private val coreEngine: CoreEngine
    private var initialized = false
    private val singleton: CoreSingleton

    init {
        this.coreEngine = coreEngine
        this.singleton = coreEngine.getCoreSingleton()
        this.coreEngine.getJSContext()
    }

    fun init() {
        if (!initialized) {
            try {
                // initialized is set only after attachHandler returns, so a failed attach lets a
                // later init retry.
                singleton.attachHandler("DiversityPluginManager", DiversityHandler(context, coreEngine).createJSObject())
                initialized = true
                LoggerManager.getInstance().printDebugLogs("BpkDiversityPlugin", "Diversity plugin loaded")
            } catch (e: Exception) {
                LoggerManager.getInstance().printDebugLogs("BpkDiversityPlugin", "Diversity plugin not loaded (" + e.cause + ")")
                return
            }
        }
    }

    /**
     * This only clears the flag, so the next init attaches the handler again.
     */
    fun release() {
        if (initialized) {
            initialized = false
        }
    }

    companion object {
    }
}
