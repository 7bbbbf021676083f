/*
 * Runs one process-wide engine that loads the bundled JavaScript core into a QuickJS runtime and
 * exposes native handlers to that script as JS singletons. init stores the Android context and
 * sets up the ad manager on the calling thread. It then queues loadEngine on the CoreExecutor,
 * starts the executor, and queues OMSDK activation. getManager and getSingleton run their lookups
 * on that same executor, and the lateinit fields they read are only assigned inside loadEngine.
 * release queues releaseEngine, stops the executor and puts a new one in its place, so a later
 * init has an unstarted executor to use.
 */
package tv.zenmetor.smartlib.engine

import android.content.Context
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue
import java.io.IOException
import tv.zenmetor.motorjs.JSContext
import tv.zenmetor.motorjs.JSRuntime
import tv.zenmetor.motorjs.QuickJS
import tv.zenmetor.smartlib.ad.InternalAdManager
import tv.zenmetor.smartlib.ad.simid.SimidControllerManagerHandler
import tv.zenmetor.smartlib.engine.executor.CoreExecutor
import tv.zenmetor.smartlib.engine.executor.CoreJSCallback
import tv.zenmetor.smartlib.engine.executor.CoreWorker
import tv.zenmetor.smartlib.engine.manager.LoggerManager
import tv.zenmetor.smartlib.engine.player.PlayerManagerHandler
import tv.zenmetor.smartlib.engine.system.CacheHandler
import tv.zenmetor.smartlib.engine.system.LoggerHandler
import tv.zenmetor.smartlib.engine.system.MdnsHandler
import tv.zenmetor.smartlib.engine.system.RequestHandler
import tv.zenmetor.smartlib.plugins.diversity.DiversityPlugin
import tv.zenmetor.smartlib.plugins.omsdk.OMSDKPlugin

internal class CoreEngine {
    /**
     * Taken from LoggerManager once, when the instance is built, and handed to the script in
     * loadEngine as the LoggerManager singleton's init argument.
     */
    private val loggerHandler: LoggerHandler = LoggerManager.instance.loggerHandler

    /**
     * Set at the end of init and cleared at the start of release; both methods check it, so
     * repeated calls do nothing.
     */
    private var initialized = false

    /**
     * Every JS-touching task goes through this executor; release swaps in a new instance.
     */
    var coreExecutor = CoreExecutor()
        private set

    private lateinit var jsRuntime: JSRuntime
    lateinit var context: Context
    /**
     * Gives Java callers the getter name getJSContext instead of the default getJsContext.
     */
    @get:JvmName("getJSContext")
    lateinit var jsContext: JSContext
        private set
    lateinit var worker: CoreWorker
        private set
    lateinit var coreSingleton: CoreSingleton
        private set
    lateinit var requestHandler: RequestHandler
        private set
    private lateinit var mdnsHandler: MdnsHandler
    private lateinit var cacheHandler: CacheHandler
    lateinit var internalAdManager: InternalAdManager
        private set
    lateinit var playerManager: PlayerManagerHandler
        private set
    lateinit var simidControllerManager: SimidControllerManagerHandler
        private set
    private lateinit var omsdkPlugin: OMSDKPlugin

    /**
     * Queued on the executor; the callback receives the property called name of the script's
     * SmartLib singleton.
     */
    fun getManager(name: String?, callback: CoreJSCallback) {
        coreExecutor.execute { fetchManager(this, name, callback) }
    }

    /**
     * Queued on the executor, so the CoreSingleton cache is only read and filled from executor
     * tasks.
     */
    fun getSingleton(name: String, callback: CoreJSCallback) {
        coreExecutor.execute { fetchSingleton(callback, this, name) }
    }

    /**
     * Synchronized together with the isInitialized check, so concurrent callers are serialized and
     * only the first one builds the engine.
     */
    @Synchronized
    fun init(applicationContext: Context) {
        if (!isInitialized) {
            val startTime = System.currentTimeMillis()

            LoggerManager.instance.printDebugLogs("BpkCoreEngine", "Loading engine...")
            LoggerManager.instance.printDebugLogs("BpkCoreEngine", "Version: 845a8c7")

            context = applicationContext

            internalAdManager = InternalAdManager(context, this)
            // This part of the ad manager setup runs right away on the caller's thread; its init()
            // call happens later inside loadEngine.
            internalAdManager.initOnSameThread()

            // loadEngine is passed to executeFirst before start(), so the tasks queued after it,
            // such as the OMSDK activation below, can use the fields it assigns.
            coreExecutor.executeFirst { loadEngine(this, applicationContext, startTime) }
            coreExecutor.start()

            coreExecutor.execute {
                try {
                    // omsdkPlugin is only assigned inside loadEngine on the executor, which is
                    // queued ahead of this task, so activation runs after it.
                    omsdkPlugin.activate()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Set once loading is scheduled, not once it has finished, so true here does not yet
            // mean the script has been evaluated.
            initialized = true
        }
    }

    val isInitialized: Boolean
        get() = initialized

    /**
     * The flag is cleared before anything else, so a second release call queues nothing.
     */
    fun release() {
        if (initialized) {
            initialized = false
            coreExecutor.execute { releaseEngine(this) }
            coreExecutor.stop()
            // A fresh executor lets the next init queue loadEngine and call start() again.
            coreExecutor = CoreExecutor()
        }
    }

    companion object {
        /**
         * Created eagerly; getInstance always returns this one object.
         */
        private val instance: CoreEngine = CoreEngine()

        @JvmStatic
        @Synchronized
        fun getInstance(): CoreEngine {
            return instance
        }

        /**
         * Runs on the executor. It builds the runtime and context, evaluates the asset, wraps the
         * global smartlib object in a CoreSingleton, and then registers each native handler as a
         * named JS singleton.
         */
        @JvmStatic
        private fun loadEngine(self: CoreEngine, context: Context, startTime: Long) {
            // Instantiate QuickJS
            val quickJS: QuickJS = QuickJS.Builder()
                .build()

            // Create QuickJS runtime and increase max stack size
            self.jsRuntime = quickJS.createJSRuntime()
            self.jsRuntime.setMaxStackSize(10000000) // 10 MB

            // Create QuickJS context
            self.jsContext = self.jsRuntime.createJSContext()

            // Load JavaScript core
            var loadedScriptCore: String? = null
            // The whole asset is read into a single buffer sized from available() and turned into
            // the script source.
            try {
                val inputStream = try {
                    context.assets.open("smartlib.min.js")
                } catch (e: IOException) {
                    e.printStackTrace()
                    null
                }
                inputStream!!
                val size = inputStream.available()
                val buffer = ByteArray(size)
                inputStream.read(buffer)
                inputStream.close()
                // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
                loadedScriptCore = String(buffer)
            } catch (ignored: IOException) {
                ignored.printStackTrace()
            }

            // Evaluate script core
            self.jsContext.evaluate(loadedScriptCore, "smartlib.js")

            // Fetch smartlib from global object
            val smartlibJS = self.jsContext.globalObject.getProperty("smartlib").cast(
                JSObject::class.java
            )

            // Instantiate and create singleton container
            self.coreSingleton = CoreSingleton(smartlibJS)

            // Register system functions
            LoggerManager.instance.printDebugLogs("BpkCoreEngine", "Registering system functions...")
            // Executor Worker
            self.worker = CoreWorker(self)

            // Logger Manager
            self.coreSingleton.initSingleton("LoggerManager", self.loggerHandler.createJSObject(self.jsContext))

            // Request Manager
            self.requestHandler = RequestHandler(self.context, self.jsContext)
            // initSingleton looks up the RequestManager class on the smartlib module, calls its
            // getInstance, caches the result, and then calls init with the handler's JS object;
            // the calls below work the same way.
            self.coreSingleton.initSingleton("RequestManager", self.requestHandler.createJSObject())

            // Mdns Manager
            self.mdnsHandler = MdnsHandler(self.context, self)
            self.coreSingleton.initSingleton("MdnsManager", self.mdnsHandler.createJSObject())

            // Internal Ad Manager
            self.internalAdManager.init()

            // OMSDK Plugin
            self.omsdkPlugin = OMSDKPlugin(self.context, self)
            // Kept in a field because the activation task queued by init and releaseEngine both
            // use it; the diversity plugin below stays a local.
            self.omsdkPlugin.init()

            // Diversity Plugin
            val diversityPlugin = DiversityPlugin(self.context, self)
            diversityPlugin.init()

            // Player Manager
            self.playerManager = PlayerManagerHandler(self.jsContext)
            // Each handler is created with the jsContext assigned earlier in this method, so this
            // order has to stay after context creation.
            self.coreSingleton.initSingleton("PlayerManager", self.playerManager.createJSObject())

            // Cache Manager
            self.cacheHandler = CacheHandler(self.context, self.jsContext)
            self.coreSingleton.initSingleton("CacheManager", self.cacheHandler.createJSObject())

            // SimidController Manager
            self.simidControllerManager = SimidControllerManagerHandler(self.jsContext)
            self.coreSingleton.initSingleton("SimidControllerManager", self.simidControllerManager.createJSObject())

            // startTime was captured on the caller's thread in init, so this figure also includes
            // the time loadEngine waited in the queue.
            LoggerManager.instance.printDebugLogs("BpkCoreEngine", "Took ${System.currentTimeMillis() - startTime}ms to load")
        }

        /**
         * Native handlers are released first, then the context, and the runtime that created it
         * last; an OMSDK failure is caught so that the JS objects are still closed.
         */
        @JvmStatic
        private fun releaseEngine(self: CoreEngine) {
            self.mdnsHandler.release()
            self.internalAdManager.release()
            try {
                self.omsdkPlugin.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            self.jsContext.close()
            self.jsRuntime.close()
        }

        @JvmStatic
        private fun fetchSingleton(callback: CoreJSCallback, self: CoreEngine, name: String) {
            // The first call for a given name creates and caches the singleton; later calls return
            // the cached object.
            callback.run(self.coreSingleton.getSingleton(name))
        }

        @JvmStatic
        private fun fetchManager(self: CoreEngine, name: String?, callback: CoreJSCallback) {
            // The manager is a property of the SmartLib singleton, looked up by name at each call
            // and cast to JSObject.
            val smartLibJS = self.coreSingleton.getSingleton("SmartLib")
            val manager = smartLibJS.getProperty(name).cast(JSObject::class.java)
            callback.run(manager!!)
        }

        /**
         * Uses the singleton engine's jsContext, so it only works after loadEngine has run. Only
         * Boolean, String, Int and null are mapped; anything else, such as 5L or 1.5, is logged as
         * a warning and becomes JS null.
         */
        fun toJSValue(value: Any?): JSValue {
            val jsContext = getInstance().jsContext
            return when (value) {
                is Boolean -> {
                    jsContext.createJSBoolean(value)
                }
                is String -> {
                    jsContext.createJSString(value)
                }
                is Int -> {
                    jsContext.createJSNumber(value)
                }
                null -> {
                    jsContext.createJSNull()
                }
                else -> {
                    LoggerManager.instance.printWarnLogs("BpkCoreEngine", "Unsupported type of JSValue: ${value.javaClass.simpleName}")
                    jsContext.createJSNull()
                }
            }
        }
    }
}
