/*
 * Watches process foreground and background changes, network connectivity and media volume, and
 * reports changes to a script-side "AppStateManager" singleton that CoreEngine supplies. init
 * registers a ConnectivityManager callback, starts a 5-second poll on a single-thread scheduler,
 * adds a Settings content observer for volume, posts lifecycle registration to the main looper and
 * binds device info into the script object. The network callback, onReceive and the poller all
 * lead to updateNetworkState, which classifies the active network and calls notifyNetworkAvailable
 * or notifyNetworkLost on a fresh thread. The fields initialized, lastVolume and
 * lastNetworkTypeName carry state between these calls, and release undoes what init registered.
 */
package tv.zenmetor.smartlib.engine.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.WindowManager

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.hippo.quickjs.android.JSFunction
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import tv.zenmetor.smartlib.engine.CoreEngine

/**
 * onReceive never reads its intent, and the NetworkCallback below calls it directly with a null
 * intent, so this class can act as a broadcast receiver without needing one.
 */
class AppStateManager(context: Context, private val coreEngine: CoreEngine) : BroadcastReceiver(), LifecycleObserver {
    /**
     * Falls back to the passed context only when applicationContext is null, so the long-lived
     * scheduler, callbacks and observers normally hold the application context.
     */
    private val context: Context = context.applicationContext ?: context
    /**
     * One worker thread runs the periodic network poll, and pauseNetworkObserver and
     * resumeNetworkObserver cancel and replace its future.
     */
    private val scheduler = Executors.newSingleThreadScheduledExecutor()
    /**
     * Stops a second init from registering callbacks twice, and release resets it so a later init
     * can register again.
     */
    private var initialized = false
    private var networkObserverFuture: ScheduledFuture<*>? = null
    private var networkCallback: ConnectivityManager.NetworkCallback?= null
    private var volumeObserver: ContentObserver? = null
    /**
     * Starts at 2, above the mute threshold of 1, so a first reading of 0 or 1 sends notifyMute
     * and a first reading above 1 sends nothing.
     */
    private var lastVolume = 2
    /**
     * Null means no connected network has been logged yet or the last one was lost, so the next
     * connect dumps the full interface list again.
     */
    private var lastNetworkTypeName: String? = null

    /**
     * The network observer is set up first, and it evaluates state and starts polling at once, so
     * the script can get a network event before the device-type binding further down.
     */
    fun init() {
        LoggerManager.getInstance().printDebugLogs("BpkAppStateMgr", "Initializing target app state manager...")
        if (!initialized) {
            networkCallback = null
            registerNetworkObserver()
            registerVolumeObserver()
            val mainHandler = Handler(Looper.getMainLooper())
            mainHandler.post { AppStateManager.addLifecycleObserver(this@AppStateManager) }
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (connectivityManager != null) {

                // Used only for debug logging of every interface's type and state, nothing is
                // stored.
                val networkInfos = connectivityManager.getAllNetworkInfo()
                for (networkInfo in networkInfos) {
                    if (networkInfo != null) {
                        LoggerManager.getInstance().printDebugLogs("BpkAppStateMgr", "Network:" + networkInfo.getTypeName() + "=" + networkInfo.getState())
                    }
                }
            }
            initialized = true
            var deviceType = "smartphone"
            // Shadows the field with CoreEngine's global context, and if that is null the device
            // type stays "smartphone".
            val context = CoreEngine.getInstance().getContext()
            // TV detection comes before screen size, so either the Google TV feature or
            // FEATURE_LEANBACK gives "tv" whatever the display measures.
            if((context != null) && (context.packageManager != null) && (context.packageManager.hasSystemFeature("com.google.android.tv") || context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)))
                deviceType = "tv"
            else if(context != null) {
                val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
                if(wm != null) {
                    val metrics = DisplayMetrics()
                    wm.defaultDisplay.getMetrics(metrics)
                    // screen diagonal in inches
                    val heightInches = metrics.heightPixels / metrics.ydpi
                    val widthInches = metrics.widthPixels / metrics.xdpi
                    val screenSize = Math.sqrt((heightInches * heightInches + widthInches * widthInches).toDouble())
                    // Example: 1200x1920 px at 240 dpi on both axes is 5 x 8 in, and sqrt(25+64)
                    // is about 9.43, so the result is "tablet", while 1080x2340 at 400 dpi is 2.7
                    // x 5.85 in, about 6.44, which stays "smartphone".
                    if(screenSize >= 6.5)
                        deviceType = "tablet";
                }
            }

            // The callback receives the script singleton and passes deviceType as finally chosen
            // above into setDeviceInfo and bind.
            coreEngine.getSingleton("AppStateManager", { jsObject: JSObject -> bindDeviceInfo(this@AppStateManager, deviceType, jsObject) })
        }
    }
    /**
     * Encodes the active network as an Int: 0 when disconnected, 99 when there is no active
     * network or its state is neither connected nor disconnected, 10-12 for Wi-Fi, 20-24 for
     * mobile, 30 for ethernet and 1 for any other connected type.
     */
    val networkTypeFromSystem: Int
        get() {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val net = cm?.getActiveNetworkInfo()
            if ((net != null) && (net.getState() === NetworkInfo.State.DISCONNECTED)) return 0 else if ((net != null) && (net.getState() === NetworkInfo.State.CONNECTED)) {
                if (net.getType() == ConnectivityManager.TYPE_WIFI) {
                    // try to retrieve the band using Reflection
                    try {
                        val context = context
                        if (context != null) {
                            val wiFiManager: Any? = context!!
                                    .getApplicationContext()!!
                                    .getSystemService(Context.WIFI_SERVICE)
                            if (wiFiManager != null) {
                                // Wi-Fi info is read by reflection, and any exception along the
                                // way, including a null frequency result failing the Int cast, is
                                // swallowed and gives 10.
                                val WifiManager = Class.forName("android.net.wifi.WifiManager")
                                val getConnectionInfoCmd = WifiManager.getMethod("getConnectionInfo")
                                val wifi = getConnectionInfoCmd.invoke(wiFiManager)
                                if (wifi != null) {
                                    val WifiInfo = Class.forName("android.net.wifi.WifiInfo")
                                    val getFrequencyCmd = WifiInfo.getMethod("getFrequency")
                                    val frequency = getFrequencyCmd.invoke(wifi) as Int
                                    // getFrequency is in MHz, so 2437 gives 11 and 5180 gives 12,
                                    // while 0, a negative value or exactly 5000 fall through to
                                    // 10.
                                    if ((frequency >= 1) && (frequency < 5000)) return 11 else if (frequency > 5000) return 12
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // nothing to do.
                    }
                    return 10
                } else if (net.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // The subtype picks a bucket: the first list gives 21, the second 22, LTE,
                    // IWLAN and 19 give 23, NR gives 24, and an unlisted subtype gives 20.
                    return when (net.getSubtype()) {
                        TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> 21
                        TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> 22
                        // 19 has no public TelephonyManager constant
                        TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN, 19 -> 23
                        TelephonyManager.NETWORK_TYPE_NR -> 24
                        else -> 20
                    }
                } else if (net.getType() == ConnectivityManager.TYPE_ETHERNET) return 30
                return 1
            } else return 99
        }

    /**
     * Runs on ON_STOP: polling is cancelled before notifyBackground is sent, but the
     * NetworkCallback stays registered, so a network change while in the background restarts
     * polling through onReceive.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        pauseNetworkObserver()
        coreEngine.getSingleton("AppStateManager", { jsObject: JSObject? -> sendBackgroundEvent(jsObject!!) })
    }

    /**
     * Polling restarts with a 0 initial delay, so the current network is announced again right
     * away, alongside notifyForeground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        resumeNetworkObserver()
        coreEngine.getSingleton("AppStateManager", { jsObject: JSObject? -> sendForegroundEvent(jsObject!!) })
    }

    /**
     * updateNetworkState runs at once on the caller's thread, and the rescheduled poll then runs
     * again straight away on the scheduler thread because its initial delay is 0.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        pauseNetworkObserver()
        updateNetworkState()
        resumeNetworkObserver()
    }

    /**
     * Synchronized with resumeNetworkObserver, so cancelling and rescheduling from the callback,
     * lifecycle and receiver threads cannot interleave, and cancel(true) interrupts a poll that is
     * already running.
     */
    @Synchronized
    fun pauseNetworkObserver() {
        if (networkObserverFuture != null) networkObserverFuture!!.cancel(true)
        networkObserverFuture = null
    }

    /**
     * State is evaluated once and polling starts before the callback is registered, so the script
     * hears the current network even if no callback fires.
     */
    fun registerNetworkObserver() {
        updateNetworkState()
        resumeNetworkObserver()
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if(connectivityManager != null) {
            // The request is built with no added capabilities, and both onAvailable and onLost
            // take the same path through onReceive.
            val netBuilder = NetworkRequest.Builder()
            networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    val c = this@AppStateManager
                    c!!.onReceive(c!!.context!!, null)
                }

                override fun onLost(network: Network) {
                    val c = this@AppStateManager
                    c!!.onReceive(c!!.context!!, null)
                }
            }

            connectivityManager.registerNetworkCallback(netBuilder.build(), networkCallback!!)
        }
    }

    /**
     * Volume is read once right away so lastVolume matches the current level. Because descendants
     * are included, any change under Settings.System triggers a reread, and checkVolume narrows
     * these to threshold crossings.
     */
    fun registerVolumeObserver() {
        checkVolumeInBackground()
        val handler = Handler(Looper.getMainLooper())
        volumeObserver = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                // The observer is dispatched on the main looper, while the AudioManager read and
                // script call run on a new thread.
                checkVolumeInBackground()
            }
        }
        val contentResolver = context.getContentResolver()
        contentResolver?.registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver!!)
    }

    /**
     * Lifecycle removal is posted to the main looper as in init, then the network callback, poller
     * and volume observer are unregistered, and initialized is reset so init can run again.
     */
    fun release() {
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post { AppStateManager.removeLifecycleObserver(this) }
        unregisterNetworkObserver()
        unregisterVolumeObserver()
        initialized = false
    }

    /**
     * The existing future is cancelled first, so repeated calls leave a single 5-second schedule,
     * and the first poll runs immediately.
     */
    @Synchronized
    fun resumeNetworkObserver() {
        pauseNetworkObserver()
        networkObserverFuture = scheduler.scheduleAtFixedRate({ pollNetworkState(this) }, 0, 5, TimeUnit.SECONDS)
    }

    /**
     * Unregisters the callback only if one was registered, then clears it and stops polling.
     */
    fun unregisterNetworkObserver() {
        val context = context
        if (networkCallback != null) {
            val connectivityManager = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if(connectivityManager != null)
                connectivityManager!!.unregisterNetworkCallback(networkCallback!!)
        }
        networkCallback = null
        pauseNetworkObserver()
    }

    fun unregisterVolumeObserver() {
        if (volumeObserver != null) {
            val contentResolver = context.getContentResolver()
            contentResolver?.unregisterContentObserver(volumeObserver!!)
        }
    }

    /**
     * Called from the poller, the network callback threads and registerNetworkObserver. Logging
     * happens only on transitions, but the script is notified on every call, so each 5-second poll
     * sends notifyNetworkAvailable or notifyNetworkLost again even when nothing changed.
     */
    fun updateNetworkState() {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if(connectivityManager != null) {
            val networkInfo = connectivityManager.getActiveNetworkInfo()
            // The full interface list is logged only when a connected network's type name differs
            // from the last one, for example switching from WIFI to MOBILE, and the new name is
            // then remembered.
            if ((networkInfo != null) &&
                    (networkInfo!!.getState() === NetworkInfo.State.CONNECTED) &&
                    ((lastNetworkTypeName == null) || (lastNetworkTypeName != networkInfo!!.getTypeName()))) {

                val networkInfos = connectivityManager!!.getAllNetworkInfo()
                for (n in networkInfos) {
                    if (n != null) {
                        LoggerManager.getInstance().printDebugLogs("BpkAppStateMgr", "Network:" + n!!.getTypeName() + "=" + n!!.getState())
                    }
                }

                LoggerManager.getInstance().printDebugLogs("BpkAppStateMgr", "Network:Active interface: " + networkInfo!!.getTypeName() + "=" + networkInfo!!.getState())
                lastNetworkTypeName = networkInfo!!.getTypeName()
            }

            if (networkInfo != null) {
                if (networkInfo!!.getState() === NetworkInfo.State.CONNECTED) {
                    // networkType is computed on the calling thread before the worker starts, and
                    // each notification gets its own new Thread, so successive notifications are
                    // not ordered relative to each other.
                    val networkType = networkTypeFromSystem
                    object : Thread() {
                        override fun run() {
                            coreEngine.getSingleton("AppStateManager", { jsObject: JSObject -> notifyNetworkAvailable(this@AppStateManager, networkType, jsObject) })
                        }

                        fun notifyNetworkAvailable(appStateManager: AppStateManager, networkType: Int, jsAppStateManager: JSObject) {
                            // notifyNetworkAvailable is looked up on the script object on every
                            // call and gets the network code as a JS number.
                            val monet = jsAppStateManager.getProperty("notifyNetworkAvailable").cast(JSFunction::class.java)
                            monet.invoke(jsAppStateManager, arrayOf<JSValue>(appStateManager.coreEngine.jsContext.createJSNumber(networkType)))
                        }
                    }.start()
                } else if (networkInfo!!.getState() === NetworkInfo.State.DISCONNECTED) {
                    // A disconnected active network logs once and clears lastNetworkTypeName, so
                    // the next connect logs again even if it is the same type.
                    if (lastNetworkTypeName != null) {
                        val networkInfos = connectivityManager!!.getAllNetworkInfo()
                        for (n in networkInfos) {
                            if (n != null) {
                                LoggerManager.getInstance().printDebugLogs("BpkAppStateMgr", "Network:" + n!!.getTypeName() + "=" + n!!.getState())
                            }
                        }
                        lastNetworkTypeName = null
                    }

                    object : Thread() {
                        override fun run() {
                            coreEngine.getSingleton("AppStateManager", { jsObject: JSObject -> sendBackgroundEventLost(jsObject) })
                        }

                        fun sendBackgroundEventLost(jsAppStateManager: JSObject) {
                            jsAppStateManager.getProperty("notifyNetworkLost").cast(JSFunction::class.java).invoke(jsAppStateManager, arrayOf<JSValue>())
                        }
                    }.start()
                }
            } else {
                // No active network at all is handled like a disconnection: the same one-time
                // logging and reset, then notifyNetworkLost.
                if (lastNetworkTypeName != null) {
                    val networkInfos = connectivityManager!!.getAllNetworkInfo()
                    for (n in networkInfos) {
                        if (n != null) {
                            LoggerManager.getInstance().printDebugLogs("BpkAppStateMgr", "Network:" + n!!.getTypeName() + "=" + n!!.getState())
                        }
                    }
                    lastNetworkTypeName = null
                }
                object : Thread() {
                    override fun run() {
                        coreEngine.getSingleton("AppStateManager", { jsObject: JSObject -> sendNetworkLost(jsObject) })
                    }

                    fun sendNetworkLost(jsAppStateManager: JSObject) {
                        jsAppStateManager.getProperty("notifyNetworkLost").cast(JSFunction::class.java).invoke(jsAppStateManager, arrayOf<JSValue>())
                    }
                }.start()
            }
        }
    }

    private fun checkVolumeInBackground() {
        // Each call starts a new thread, and checkVolume is synchronized on the companion object,
        // so the lastVolume comparisons happen one at a time.
        Thread { AppStateManager.checkVolume(this@AppStateManager) }.start()
    }

    companion object {

        /**
         * Reached only through the main-looper post in init.
         */
        fun addLifecycleObserver(appStateManager: AppStateManager) {
            ProcessLifecycleOwner.get().lifecycle.a(appStateManager)
        }

        fun removeLifecycleObserver(appStateManager: AppStateManager) {
            ProcessLifecycleOwner.get().lifecycle.d(appStateManager)
        }

        /**
         * Runs on the scheduler thread every 5 seconds, and under scheduleAtFixedRate an exception
         * thrown here suppresses every later run of that schedule.
         */
        fun pollNetworkState(that: AppStateManager) {
            that.updateNetworkState()
        }

        @Synchronized
        fun checkVolume(appStateManager: AppStateManager) {
            val context = appStateManager.context
            val audioManager =context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            if (currentVolume <= 1 && appStateManager.lastVolume > 1) {
                appStateManager.coreEngine.getSingleton("AppStateManager", { jsObject -> sendMuteEvent(jsObject) })
            } else if (currentVolume > 1 && appStateManager.lastVolume <= 1) {
                appStateManager.coreEngine.getSingleton("AppStateManager", { jsObject: JSObject -> sendUnmuteEvent(jsObject) })
            }
            appStateManager.lastVolume = currentVolume
        }

        /**
         * Passes "Android", Build.VERSION.RELEASE and the chosen device type to setDeviceInfo,
         * then calls bind with no arguments on the same script object.
         */
        fun bindDeviceInfo(appStateManager: AppStateManager, deviceType: String, jsObject: JSObject) {
            val coreEngine = appStateManager.coreEngine
            val cx = coreEngine.jsContext
            val android = cx.createJSString("Android")
            val version = cx.createJSString(Build.VERSION.RELEASE)
            val device = cx.createJSString(deviceType)
            jsObject.getProperty("setDeviceInfo").cast(JSFunction::class.java).invoke(jsObject, arrayOf<JSValue>(android, version, device))
            jsObject.getProperty("bind").cast(JSFunction::class.java).invoke(jsObject, arrayOf<JSValue>())
        }

        /**
         * Like the other send helpers, this looks up a method by name on the script singleton and
         * invokes it with that object as this and no arguments.
         */
        private fun sendForegroundEvent(jsAppStateManager: JSObject) {
            jsAppStateManager.getProperty("notifyForeground").cast(JSFunction::class.java).invoke(jsAppStateManager, arrayOf<JSValue>())
        }

        private fun sendMuteEvent(jsAppStateManager: JSObject) {
            jsAppStateManager.getProperty("notifyMute").cast(JSFunction::class.java).invoke(jsAppStateManager, arrayOf<JSValue>())
        }

        private fun sendUnmuteEvent(jsAppStateManager: JSObject) {
            jsAppStateManager.getProperty("notifyUnmute").cast(JSFunction::class.java).invoke(jsAppStateManager, arrayOf<JSValue>())
        }

        fun sendBackgroundEvent(jsAppStateManager: JSObject) {
            jsAppStateManager.getProperty("notifyBackground").cast(JSFunction::class.java).invoke(jsAppStateManager, arrayOf<JSValue>())
        }
    }
}
