/*
 * Lets JavaScript start and stop one mDNS discovery at a time for a given service type. Each run
 * uses a new InternalMdnsManager and a new MdnsDiscoveryListener. The running flag ties start and
 * stop together, and release does the same as stop.
 */
package tv.zenmetor.smartlib.engine.system

import android.content.Context

import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JavaMethod

import tv.zenmetor.motorjs.JSContext
import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.manager.InternalMdnsManager

class MdnsHandler(context: Context, private val coreEngine: CoreEngine) {
    // Prefer the application context when available
    private val context: Context = context.applicationContext ?: context
    private val jsContext: JSContext
    private var discoveryManager: InternalMdnsManager? = null
    private var discoveryListener: MdnsDiscoveryListener? = null
    /**
     * Set by start and cleared by stop; while it is true, start ignores further calls, even ones
     * with a different service type.
     */
    private var running = false

    init {
        this.jsContext = coreEngine.getJSContext()
    }

    fun createJSObject(): JSObject {
        val jsMdns = jsContext.createJSObject()
        try {
            jsMdns.setProperty("start", jsContext.createJSFunction(this,
                JavaMethod.create(Void::class.java, this::class.java.getMethod("start", String::class.java))))
            jsMdns.setProperty("stop", jsContext.createJSFunction(this,
                JavaMethod.create(Void::class.java, this::class.java.getMethod("stop"))))
        } catch (ex: NoSuchMethodException) {
            ex.printStackTrace()
        }
        return jsMdns
    }

    fun release() {
        stop();
    }

    fun start(serviceType: String) {
        if (!running) {
            running = true;
            if (discoveryManager != null) {
                // A manager kept from an earlier run is stopped before it is replaced, since stop
                // leaves discoveryManager set.
                discoveryManager!!.stopServiceDiscovery(discoveryListener)
            }
            discoveryManager = InternalMdnsManager(context, serviceType)
            discoveryManager?.stopServiceDiscovery(discoveryListener)
            discoveryListener = null;
            discoveryListener = MdnsDiscoveryListener(coreEngine)
            discoveryManager?.discoverServices(discoveryListener)
        }
    }

    fun stop() {
        // Stopping when nothing was started only clears the listener and the flag.
        if (discoveryManager != null) {
            discoveryManager?.stopServiceDiscovery(discoveryListener)
        }
        discoveryListener = null;
        running = false;
    }

    companion object
}
