package tv.zenmetor.smartlib.engine.manager

import android.content.Context
import android.net.wifi.WifiManager

import java.io.IOException
import java.net.InetAddress

import tg.a_2
import tg.c_2
import tg.d_2
import tg.e_2

/**
 * Runs one discovery thread per manager. A discoverServices call does nothing while a listener is
 * already set and its runner is still alive.
 */
class InternalMdnsManager(private val context: Context, private val serviceType: String) {
    /**
     * When discovery restarts this is replaced but not joined, so an old runner can still be
     * shutting down while a new one starts.
     */
    private var runner: InternalMdnsRunner? = null
    /**
     * A non-null listener marks discovery as requested, and clearing it in stopServiceDiscovery is
     * one of the two conditions that let discoverServices start again.
     */
    private var discoveryListener: DiscoveryListener? = null

    interface DiscoveryListener {
        fun onDiscoveryStarted(serviceType: String)
        fun onDiscoveryStopped(serviceType: String)
        fun onServiceFound(serviceInfo: d_2)
        fun onServiceLost(serviceInfo: d_2)
        fun onStartDiscoveryFailed(serviceType: String, errorCode: Int)
        fun onStopDiscoveryFailed(serviceType: String, errorCode: Int)
    }

    class InternalMdnsRunner(private val context: Context, private val serviceType: String, private val discoveryListener: DiscoveryListener) : Thread() {
        private var serviceListener: e_2? = null
        private var mdnsService: a_2? = null
        /**
         * Cleared by stopRunner, it is checked once after setup and then once per second in the
         * idle loop, and an interrupt cuts the wait short.
         */
        private var running = true
        private var multicastLock: WifiManager.MulticastLock? = null

        /**
         * Every step checks for null, so this can run from any failure point, even before the
         * service or lock exists, and an IOException from close is reported as
         * onStopDiscoveryFailed with code 0.
         */
        fun releaseResources() {
            if (mdnsService != null) {
                mdnsService!!.U()
            }
            if (serviceListener != null && mdnsService != null) {
                mdnsService!!.P(serviceType, serviceListener)
            }
            try {
                if (mdnsService != null) {
                    mdnsService!!.close()
                }
            } catch (e: IOException) {
                discoveryListener.onStopDiscoveryFailed(serviceType, 0)
            }
            if (multicastLock != null) {
                multicastLock!!.release()
            }
        }

        override fun run() {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            multicastLock = wifiManager.createMulticastLock("SmartLib.DNSLock")
            if (multicastLock != null) {
                // With reference counting on, the acquire below needs a matching release, which
                // releaseResources provides.
                multicastLock!!.setReferenceCounted(true)
            }
            if (multicastLock != null) {
                multicastLock!!.acquire()
            }
            // If even the start log throws, the runner gives up without notifying the listener.
            try {
                LoggerManager.getInstance().printDebugLogs("BpkInternalMdnsManager", "Discovery runner started " + hashCode())
            } catch (e: Exception) {
                releaseResources()
                return
            }
            // up to 20 attempts, retrying only on I/O errors
            for (i in 0..19) {
                try {
                    mdnsService = a_2.O(InetAddress.getByName("0.0.0.0"), "")
                    break
                } catch (e: IOException) {
                    try {
                        sleep(50)
                    } catch (e: Exception) {
                    }
                    continue
                } catch (e: Exception) {
                    releaseResources()
                    return
                }
            }
            try {
                // After 20 failed attempts the service is still null, so resources are released,
                // running is cleared and onStartDiscoveryFailed is reported with code 0.
                if (mdnsService == null) {
                    LoggerManager.getInstance().printDebugLogs("BpkInternalMdnsManager", "Discovery runner start failed " + hashCode())
                    releaseResources()
                    stopRunner()
                    discoveryListener.onStartDiscoveryFailed(serviceType, 0)
                    return
                }
                // A stop requested during the retries ends the runner here, with neither a start
                // nor a stop callback.
                if (!running) {
                    releaseResources()
                    return
                }
                discoveryListener.onDiscoveryStarted(serviceType)
                // serviceAdded is ignored, and only resolved and removed events reach the
                // listener, carrying whatever the event's b() returns.
                serviceListener = object : e_2 {
                    override fun serviceAdded(event: c_2) {
                    }

                    override fun serviceRemoved(event: c_2) {
                        discoveryListener.onServiceLost(event.b())
                    }

                    override fun serviceResolved(event: c_2) {
                        discoveryListener.onServiceFound(event.b())
                    }
                }
                mdnsService!!.L(serviceType, serviceListener)
                while (running) {
                    try {
                        sleep(1000)
                    } catch (e: Exception) {
                    }
                }
                releaseResources()
                LoggerManager.getInstance().printDebugLogs("BpkInternalMdnsManager", "Discovery runner stopped " + hashCode())
                // onDiscoveryStopped is reached only after a normal stop, never on the failure
                // paths.
                discoveryListener.onDiscoveryStopped(serviceType)
            } catch (e: Exception) {
                releaseResources()
                return
            }
        }

        fun startRunner() {
            this.start()
        }

        fun stopRunner() {
            running = false
        }

    }

    fun discoverServices(discoveryListener: DiscoveryListener) {
        // A new runner starts only when no listener is set or the previous runner has exited,
        // otherwise the call is ignored even if the listener is different.
        if (this.discoveryListener == null || runner?.isAlive == false) {
            this.discoveryListener = discoveryListener
            if (runner != null) {
                runner!!.stopRunner()
            }
            runner = InternalMdnsRunner(context, serviceType, discoveryListener)
            runner!!.startRunner()
        }
    }

    fun stopServiceDiscovery(discoveryListener: DiscoveryListener?) {
        // Clearing the flag and then interrupting wakes the runner's one-second sleep, so it
        // releases resources promptly, and clearing the listener lets discoverServices start again
        // right away.
        if (runner != null) {
            runner!!.stopRunner()
        }
        if (runner != null) {
            runner!!.interrupt()
        }
        this.discoveryListener = null
    }
}
