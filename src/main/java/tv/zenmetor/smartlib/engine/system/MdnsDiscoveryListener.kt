/*
 * Forwards mDNS discovery callbacks from InternalMdnsManager into JavaScript. Found and lost
 * services go to the engine's MdnsManager singleton: its onServiceFound or onServiceLost function
 * is called with the singleton as this, and with the service name and an IP string as arguments.
 * The start, stop and failure callbacks only log.
 */
package tv.zenmetor.smartlib.engine.system

import com.hippo.quickjs.android.JSFunction
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue

import mdns.MdnsServiceInfo

import tv.zenmetor.motorjs.JSContext
import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.manager.InternalMdnsManager
import tv.zenmetor.smartlib.engine.manager.LoggerManager

class MdnsDiscoveryListener (private val coreEngine: CoreEngine): InternalMdnsManager.DiscoveryListener {
    /**
     * Read once when the listener is built, and used to create every callback argument.
     */
    private val jsContext: JSContext = coreEngine.getJSContext()

    private fun notifyServiceFound(listener: MdnsDiscoveryListener, serviceInfo: MdnsServiceInfo, ip: String, jsMdnsManager: JSObject) {
        // The JS function is looked up at each notification, so replacing it on the MdnsManager
        // object affects later events; arguments go in the order service name, then address.
        val jsOnServiceFound = jsMdnsManager.getProperty("onServiceFound").cast(JSFunction::class.java)
        val jsCbParams = arrayOf<JSValue>(listener.jsContext.createJSString(serviceInfo.serviceName()), listener.jsContext.createJSString(ip))
        jsOnServiceFound.invoke(jsMdnsManager, jsCbParams)
    }

    private fun notifyServiceLost(listener: MdnsDiscoveryListener, serviceInfo: MdnsServiceInfo, ip: String, jsMdnsManager: JSObject) {
        val jsOnServiceLost = jsMdnsManager.getProperty("onServiceLost").cast(JSFunction::class.java)
        val jsCbParams = arrayOf<JSValue>(listener.jsContext.createJSString(serviceInfo.serviceName()), listener.jsContext.createJSString(ip))
        jsOnServiceLost.invoke(jsMdnsManager, jsCbParams)
    }

    override fun onDiscoveryStarted(serviceType: String) {
        LoggerManager.instance.printDebugLogs("BpkMdnsDiscoveryListener", "Service discovery started");
    }

    override fun onServiceFound(serviceInfo: MdnsServiceInfo) {
        LoggerManager.instance.printDebugLogs("BpkMdnsDiscoveryListener", "Service discovery success: $serviceInfo");
        // Only the first resolved address is sent, as text from hostAddress.
        val ip = serviceInfo.inetAddresses()[0].hostAddress;
        // The notification runs inside the callback given to getSingleton, which receives the
        // MdnsManager JS object.
        coreEngine.getSingleton("MdnsManager") { jsObject -> notifyServiceFound(this, serviceInfo, ip, jsObject) }
    }

    override fun onServiceLost(serviceInfo: MdnsServiceInfo) {
        // The first address is used when one is present, otherwise an empty string is passed;
        // unlike onServiceFound this path writes no log.
        val ip = serviceInfo.inetAddresses().firstOrNull()?.hostAddress ?: "";
        coreEngine.getSingleton("MdnsManager") { jsObject -> notifyServiceLost(this, serviceInfo, ip, jsObject) }
    }

    override fun onDiscoveryStopped(serviceType: String) {
        LoggerManager.instance.printDebugLogs("BpkMdnsDiscoveryListener", "Discovery stopped: $serviceType");
    }

    override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
        // Start and stop failures log the same message carrying only the error code; serviceType
        // is not included.
        LoggerManager.instance.printWarnLogs("BpkMdnsDiscoveryListener", "Discovery failed: Error code:$errorCode")
    }

    override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
        LoggerManager.instance.printWarnLogs("BpkMdnsDiscoveryListener", "Discovery failed: Error code:$errorCode")
    }

    companion object
}
