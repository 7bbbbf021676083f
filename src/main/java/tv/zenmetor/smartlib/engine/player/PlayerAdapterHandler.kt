/*
 * Bridges a native video player integration to a JavaScript player adapter running in QuickJS.
 * attachPlayer binds Kotlin methods onto the JS adapter object so scripts can pull the name,
 * version, bitrate, position, duration, volume and capabilities. The public notify and set calls
 * go the other way: each queues a private dispatch method on the core executor, which calls the
 * matching JS function or writes into the JS handler's session report. The read-only state
 * properties also go through the executor. They read the JS handler's metricsManager or date
 * fields. A diversity plugin is loaded by class name and driven through reflection, with JS
 * callbacks that copy its report data into the session report.
 */
package tv.zenmetor.smartlib.engine.player

import com.hippo.quickjs.android.JSBoolean
import com.hippo.quickjs.android.JSFunction
import com.hippo.quickjs.android.JSNumber
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSUndefined
import com.hippo.quickjs.android.JSValue
import com.hippo.quickjs.android.JavaMethod

import java.lang.reflect.InvocationTargetException
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

import tv.zenmetor.motorjs.JSContext
import tv.zenmetor.motorjs.QuickJSUtils
import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.executor.CoreExecutor
import tv.zenmetor.smartlib.engine.manager.LoggerManager
import tv.zenmetor.smartlib.plugins.diversity.DiversityManifest
import tv.zenmetor.smartlib.plugins.diversity.DiversityOptions

abstract class PlayerAdapterHandler {
    /**
     * Both the executor and the JS context are fetched from CoreEngine.instance when the handler
     * is constructed, so the engine must exist before any subclass is created.
     */
    private val executor: CoreExecutor = CoreEngine.instance.getCoreExecutor()
    private val jsContext: JSContext = CoreEngine.instance.getJSContext()
    /**
     * The JvmName annotations make Java callers see getJSPlayerAdapter and setJSPlayerAdapter.
     * Every dispatch method checks this field for null first and does nothing when it is null, so
     * events sent after detachPlayer have no effect.
     */
    @get:JvmName("getJSPlayerAdapter")
    @set:JvmName("setJSPlayerAdapter")
    var jsPlayerAdapter: JSObject? = null
    /**
     * Held as Any because the plugin's class is only known at runtime. Every call on it goes
     * through reflection by method name.
     */
    var diversityPlugin: Any? = null
    /**
     * Replaced with a fresh JS object on each initDiversitySessionWrapper call. That call also
     * returns it to the script.
     */
    var jsDiversityPlugin: JSObject? = null

    abstract fun checkPlayer(player: Any, listener: Any?): Boolean
    abstract val version: String
    abstract val bitrate: Int
    open val volume: Double
        get() = 1.0
    abstract val position: Double
    abstract val duration: Double

    /**
     * Called from JS so that the integration can check the playback state.
     * Does nothing by default.
     */
    open fun checkPlaybackState() {}

    /**
     * This method must return a non-cached player capabilities
     */
    abstract val capabilities: JSValue

    /**
     * Reads the value on the core executor so that it is up-to-date
     */
    val isStarted: Boolean
        get() {
            // The flag starts at false, and dispatchIsStarted writes it only inside its null
            // check. With no adapter attached, the getter therefore returns false.
            val state = AtomicBoolean(false)
            executor.execute { dispatchIsStarted(state) }
            return state.get()
        }

    /**
     * Reads the value on the core executor so that it is up-to-date
     */
    val isPlaying: Boolean
        get() {
            // Defaults to false in the same way when no adapter is attached. Otherwise
            // dispatchIsPlaying copies metricsManager.playing into it.
            val state = AtomicBoolean(false)
            executor.execute { dispatchIsPlaying(state) }
            return state.get()
        }

    /**
     * Reads the value on the core executor so that it is up-to-date
     */
    val isBuffering: Boolean
        get() {
            // Defaults to false without an adapter. Otherwise dispatchIsBuffering copies
            // metricsManager.buffering into it.
            val state = AtomicBoolean(false)
            executor.execute { dispatchIsBuffering(state) }
            return state.get()
        }
    /**
     * Reads the value on the core executor so that it is up-to-date
     */
    val manifestInitDate: Long
        get() {
            // Starts at 0 and stays 0 when no adapter is attached. Otherwise
            // dispatchManifestInitDate stores handler.manifestInitDate converted to a long.
            val state = AtomicLong(0)
            executor.execute { dispatchManifestInitDate(state) }
            return state.get()
        }

    /**
     * Reads the value on the core executor so that it is up-to-date
     */
    val deviceInitDate: Long
        get() {
            // Same pattern as manifestInitDate: 0 without an adapter, otherwise
            // handler.deviceInitDate as a long.
            val state = AtomicLong(0)
            executor.execute { dispatchDeviceInitDate(state) }
            return state.get()
        }

    /**
     * This hook and the next three are empty in the base class. Subclasses fill them in to attach
     * or detach their player.
     */
    open fun attachPlayerOnSameThread(player: Any, listener: Any?) {
    }

    open fun detachPlayerOnSameThread() {
    }

    open fun attachPlayerFromSmartLibSingleton() {
    }

    open fun detachPlayerFromSmartLibSingleton() {
    }

    /**
     * Stores the adapter, then installs one JS function per Kotlin method. Each is found by its
     * JVM name, so Kotlin properties appear as their getters, for example version becomes
     * getVersion. The base implementation returns false.
     */
    open fun attachPlayer(jsPlayerAdapter: JSObject, player: Any, listener: Any?): Boolean {
        this.jsPlayerAdapter = jsPlayerAdapter
        // The properties are set one after another inside a single try. If one getMethod lookup
        // throws, that property and every later one stay unset. For example, a failing
        // getCapabilities lookup also leaves detachPlayer and the diversity functions unbound.
        try {
            jsPlayerAdapter.setProperty("getName", jsContext.createJSFunction(this, JavaMethod.create(String::class.java, PlayerAdapterHandler::class.java.getMethod("getName"))))
            jsPlayerAdapter.setProperty("getVersion", jsContext.createJSFunction(this, JavaMethod.create(String::class.java, PlayerAdapterHandler::class.java.getMethod("getVersion"))))
            jsPlayerAdapter.setProperty("getBitrate", jsContext.createJSFunction(this, JavaMethod.create(Int::class.java, PlayerAdapterHandler::class.java.getMethod("getBitrate"))))
            jsPlayerAdapter.setProperty("getPosition", jsContext.createJSFunction(this, JavaMethod.create(Double::class.java, PlayerAdapterHandler::class.java.getMethod("getPosition"))))
            jsPlayerAdapter.setProperty("getDuration", jsContext.createJSFunction(this, JavaMethod.create(Double::class.java, PlayerAdapterHandler::class.java.getMethod("getDuration"))))
            jsPlayerAdapter.setProperty("getVolume", jsContext.createJSFunction(this, JavaMethod.create(Double::class.java, PlayerAdapterHandler::class.java.getMethod("getVolume"))))
            jsPlayerAdapter.setProperty("checkPlaybackState", jsContext.createJSFunction(this, JavaMethod.create(Void::class.java, PlayerAdapterHandler::class.java.getMethod("checkPlaybackState"))))
            jsPlayerAdapter.setProperty("getCapabilities", jsContext.createJSFunction(this, JavaMethod.create(JSValue::class.java, PlayerAdapterHandler::class.java.getMethod("getCapabilities"))))
            jsPlayerAdapter.setProperty("detachPlayer", jsContext.createJSFunction(this, JavaMethod.create(Void::class.java, PlayerAdapterHandler::class.java.getMethod("detachPlayer"))))
            jsPlayerAdapter.setProperty("initSessionPlayerObjects", jsContext.createJSFunction(this, JavaMethod.create(Void::class.java, PlayerAdapterHandler::class.java.getMethod("initSessionPlayerObjects"))))
            jsPlayerAdapter.setProperty("releaseSessionPlayerObjects", jsContext.createJSFunction(this, JavaMethod.create(Void::class.java, PlayerAdapterHandler::class.java.getMethod("releaseSessionPlayerObjects"))))
            // The JS names initDiversitySession and setDiversityManifest are bound to the Wrapper
            // methods, which take the raw JSValue and convert it before calling the overridable
            // logic.
            jsPlayerAdapter.setProperty("initDiversitySession", jsContext.createJSFunction(this, JavaMethod.create(JSValue::class.java, PlayerAdapterHandler::class.java.getMethod("initDiversitySessionWrapper", JSValue::class.java))))
            jsPlayerAdapter.setProperty("setDiversityManifest", jsContext.createJSFunction(this, JavaMethod.create(Void::class.java, PlayerAdapterHandler::class.java.getMethod("setDiversityManifestWrapper", JSValue::class.java))))
            jsPlayerAdapter.setProperty("releaseDiversitySession", jsContext.createJSFunction(this, JavaMethod.create(Void::class.java, PlayerAdapterHandler::class.java.getMethod("releaseDiversitySession"))))
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Clearing the reference turns every later dispatch into a no-op. Scripts can also call this,
     * because attachPlayer exposes it as detachPlayer.
     */
    open fun detachPlayer() {
        jsPlayerAdapter = null
    }

    /**
     * This and every notify method below only queue their dispatch counterpart on the core
     * executor. All JS access therefore happens on that executor rather than on the caller's
     * thread.
     */
    fun setCustomParameter(name: String?, value: String?) {
        executor.execute { dispatchSetCustomParameter(name, value) }
    }

    fun setPlayerErrorCode(playerErrorCode: String?) {
        executor.execute { dispatchSetPlayerErrorCode(playerErrorCode) }
    }

    fun setStatusCode(statusCode: Int) {
        executor.execute { dispatchSetStatusCode(statusCode) }
    }

    fun notifyPause() {
        executor.execute { dispatchNotifyPause() }
    }

    fun notifyResume() {
        executor.execute { dispatchNotifyResume() }
    }

    fun notifyStallStart() {
        executor.execute { dispatchNotifyStallStart() }
    }

    /**
     * The isPlaying flag is forwarded unchanged as the single boolean argument of the JS
     * notifyStallEnd.
     */
    fun notifyStallEnd(isPlaying: Boolean) {
        executor.execute { dispatchNotifyStallEnd(isPlaying) }
    }

    fun notifyVolumeChanged(volume: Double) {
        executor.execute { dispatchNotifyVolumeChanged(volume) }
    }

    fun notifyLayerSwitch(bitrate: Int) {
        executor.execute { dispatchNotifyLayerSwitch(bitrate) }
    }

    fun notifyFirstImage() {
        executor.execute { dispatchNotifyFirstImage() }
    }

    fun notifyPrecacheEnded() {
        executor.execute { dispatchNotifyPrecacheEnded() }
    }

    /**
     * start and end are passed as two JS numbers in that order.
     */
    fun notifySeek(start: Long, end: Long) {
        executor.execute { dispatchNotifySeek(start, end) }
    }

    fun notifyLoading() {
        executor.execute { dispatchNotifyLoading() }
    }

    /**
     * The numeric code is sent first and the player's own code second, as a JS string.
     */
    fun notifyPlayerError(zenmetorStatusCode: Int, playerErrorCode: String?) {
        executor.execute { dispatchNotifyPlayerError(zenmetorStatusCode, playerErrorCode) }
    }

    fun onDashEvent(data: String?) {
        executor.execute { dispatchOnDashEvent(data) }
    }

    fun notifyClose() {
        executor.execute { dispatchNotifyClose() }
    }

    abstract fun getName(): String

    abstract fun initSessionPlayerObjects()

    abstract fun releaseSessionPlayerObjects()

    /**
     * Returns null by default, which means no diversity plugin. The wrapper then skips
     * setConfiguration and init.
     */
    open fun initDiversitySession(options: DiversityOptions): Any? {
        return null
    }

    /**
     * Called from JS with the options object. The plugin returned by initDiversitySession must
     * expose a public setConfiguration(Object) and init(). Reflection failures are not caught here
     * and propagate out of the call.
     */
    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun initDiversitySessionWrapper(jsDiversityOptions: JSValue): JSValue? {
        val options = DiversityOptions.fromJS(jsDiversityOptions)
        val diverstityPlugin = initDiversitySession(options)
        diversityPlugin = diverstityPlugin
        // Configuration is applied before init, using the options converted back to a Java object
        // by toJava.
        if (diverstityPlugin != null) {
            val setConfigMethod = diverstityPlugin.javaClass.getMethod("setConfiguration", Any::class.java)
            setConfigMethod.invoke(diversityPlugin, options.toJava())

            val initMethod = diverstityPlugin.javaClass.getMethod("init")
            initMethod.invoke(diversityPlugin)
        }
        // A JS plugin object is created and returned even when no native plugin exists. Its two
        // callbacks then simply skip their work, because diversityPlugin is null.
        jsDiversityPlugin = jsContext.createJSObject()
        val jsPlugin = jsDiversityPlugin
        if (jsPlugin != null) {
            jsPlugin.setProperty("onKeepaliveSessionReportUpdateRequested", jsContext.createJSFunction(this, JavaMethod.create(Void::class.java, PlayerAdapterHandler::class.java.getMethod("onKeepaliveSessionReportUpdateRequested", JSValue::class.java, JSValue::class.java))))
            jsPlugin.setProperty("onEndSessionReportUpdateRequested", jsContext.createJSFunction(this, JavaMethod.create(Void::class.java, PlayerAdapterHandler::class.java.getMethod("onEndSessionReportUpdateRequested", JSValue::class.java, JSValue::class.java))))
        }
        return jsDiversityPlugin
    }

    open fun releaseDiversitySession() {
    }

    /**
     * The JS manifest is converted through DiversityManifest.fromJS and toJava, then handed to the
     * plugin's setSteeringManifest(Object). The call is skipped when no plugin is loaded.
     */
    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun setDiversityManifestWrapper(jsDiversityManifest: JSValue) {
        if (diversityPlugin != null) {
            val setSteeringMethod = diversityPlugin!!.javaClass.getMethod("setSteeringManifest", Any::class.java)
            setSteeringMethod.invoke(diversityPlugin, DiversityManifest.fromJS(jsDiversityManifest).toJava())
        }
    }

    /**
     * The plugin's onKeepaliveSessionReportUpdateRequestedWrapper must return a HashMap. It is
     * converted to JS and stored as sessionReport.diversity. Any exception, including a failed
     * cast of the result or of sessionReport, is printed and the report is left unchanged.
     */
    fun onKeepaliveSessionReportUpdateRequested(sessionReport: JSValue, callback: JSValue) {
        if (diversityPlugin != null) {
            try {
                val onKeepaliveSessionReportUpdateRequestedMethod = diversityPlugin!!.javaClass.getMethod("onKeepaliveSessionReportUpdateRequestedWrapper")
                val res = onKeepaliveSessionReportUpdateRequestedMethod.invoke(diversityPlugin)
                val reportData = res as HashMap<String, Any>
                val diversity = QuickJSUtils.toJS(jsContext, reportData)
                sessionReport.cast(JSObject::class.java).setProperty("diversity", diversity)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Same flow as the keepalive callback but with onEndSessionReportUpdateRequestedWrapper. The
     * entry is logged through the error log before any work is done.
     */
    fun onEndSessionReportUpdateRequested(sessionReport: JSValue, callback: JSValue) {
        LoggerManager.getInstance().printErrorLogs("BpkPlayerAdapterHandler", "onEndSessionReportUpdateRequested")
        if (diversityPlugin != null) {
            try {
                val onEndSessionReportUpdateRequestedMethod = diversityPlugin!!.javaClass.getMethod("onEndSessionReportUpdateRequestedWrapper")
                val res = onEndSessionReportUpdateRequestedMethod.invoke(diversityPlugin)
                val reportData = res as HashMap<String, Any>
                val diversity = QuickJSUtils.toJS(jsContext, reportData)
                sessionReport.cast(JSObject::class.java).setProperty("diversity", diversity)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A null key or value is still passed to createJSString. The JS function is invoked with the
     * adapter as this.
     */
    private fun dispatchSetCustomParameter(key: String?, value: String?) {
        jsPlayerAdapter?.let {
            it.getProperty("setCustomParameter").cast(JSFunction::class.java).invoke(
                    jsPlayerAdapter,
                    arrayOf<JSValue>(
                            jsContext.createJSString(key),
                            jsContext.createJSString(value)
                    )
            )
        }
    }

    /**
     * handler is null when no adapter is attached, so the same warning covers both a missing
     * adapter and a missing handler object. sessionReport itself must be a JS object, or the cast
     * fails.
     */
    private fun dispatchSetPlayerErrorCode(code: String?) {
        val handler = jsPlayerAdapter?.getProperty("handler")
        if (handler is JSObject) {
            handler.cast(JSObject::class.java).getProperty("sessionReport").cast(JSObject::class.java).setProperty("playerErrorCode", jsContext.createJSString(code))
        } else {
            LoggerManager.getInstance().printWarnLogs("BpkPlayerAdapterHandler", "Session is undefined, player error code not set")
        }
    }

    /**
     * Same path as the player error code, but the status code is written as a JS number under
     * sessionReport.statusCode.
     */
    private fun dispatchSetStatusCode(code: Int) {
        val handler = jsPlayerAdapter?.getProperty("handler")
        if (handler is JSObject) {
            handler.cast(JSObject::class.java).getProperty("sessionReport").cast(JSObject::class.java).setProperty("statusCode", jsContext.createJSNumber(code))
        } else {
            LoggerManager.getInstance().printWarnLogs("BpkPlayerAdapterHandler", "Session is undefined, status code not set")
        }
    }

    private fun dispatchNotifyPause() {
        jsPlayerAdapter?.let {
            it.getProperty("notifyPause").cast(JSFunction::class.java).invoke(jsPlayerAdapter, arrayOf<JSValue>())
        }
    }

    private fun dispatchNotifyResume() {
        jsPlayerAdapter?.let {
            it.getProperty("notifyResume").cast(JSFunction::class.java).invoke(jsPlayerAdapter, arrayOf<JSValue>())
        }
    }

    private fun dispatchNotifyStallStart() {
        jsPlayerAdapter?.let {
            it.getProperty("notifyStallStart").cast(JSFunction::class.java).invoke(jsPlayerAdapter, arrayOf<JSValue>())
        }
    }

    /**
     * The parameter reaches here from notifyStallEnd's isPlaying argument and is sent as a JS
     * boolean.
     */
    private fun dispatchNotifyStallEnd(seeking: Boolean) {
        jsPlayerAdapter?.let {
            it.getProperty("notifyStallEnd").cast(JSFunction::class.java).invoke(jsPlayerAdapter, arrayOf<JSValue>(jsContext.createJSBoolean(seeking)))
        }
    }

    private fun dispatchNotifyVolumeChanged(level: Double) {
        jsPlayerAdapter?.let {
            it.getProperty("notifyVolumeChanged").cast(JSFunction::class.java).invoke(jsPlayerAdapter, arrayOf<JSValue>(jsContext.createJSNumber(level)))
        }
    }

    /**
     * The bitrate becomes the single numeric argument of the JS notifyLayerSwitch.
     */
    private fun dispatchNotifyLayerSwitch(layerBitrate: Int) {
        jsPlayerAdapter?.let {
            it.getProperty("notifyLayerSwitch").cast(JSFunction::class.java).invoke(jsPlayerAdapter, arrayOf<JSValue>(jsContext.createJSNumber(layerBitrate)))
        }
    }

    private fun dispatchNotifyFirstImage() {
        jsPlayerAdapter?.let {
            it.getProperty("notifyFirstImage").cast(JSFunction::class.java).invoke(it, arrayOf<JSValue>())
        }
    }

    private fun dispatchNotifyPrecacheEnded() {
        jsPlayerAdapter?.let {
            it.getProperty("notifyPrecacheEnded").cast(JSFunction::class.java).invoke(it, arrayOf<JSValue>())
        }
    }

    private fun dispatchNotifySeek(from: Long, to: Long) {
        jsPlayerAdapter?.let {
            it.getProperty("notifySeek")
                    .cast(JSFunction::class.java)
                    .invoke(
                            jsPlayerAdapter,
                            arrayOf<JSValue>(
                                    jsContext.createJSNumber(from),
                                    jsContext.createJSNumber(to)
                            )
                    )
        }
    }

    /**
     * executePendingJobs is called after the invocation, and also when no adapter is attached, so
     * it runs on every loading notification.
     */
    private fun dispatchNotifyLoading() {
        jsPlayerAdapter?.let {
            it.getProperty("notifyLoading").cast(JSFunction::class.java).invoke(it, arrayOf<JSValue>())
        }
        QuickJSUtils.executePendingJobs(jsContext)
    }

    /**
     * The argument order matches notifyPlayerError: the numeric code, then the player code string.
     */
    private fun dispatchNotifyPlayerError(zenmetorCode: Int, playerCode: String?) {
        jsPlayerAdapter?.let {
            it.getProperty("notifyPlayerError").cast(JSFunction::class.java).invoke(
                jsPlayerAdapter,
                arrayOf<JSValue>(
                    jsContext.createJSNumber(zenmetorCode),
                    jsContext.createJSString(playerCode)
                )
            )
        }
    }

    /**
     * The adapter must have a handler object or the cast throws. An undefined adSession skips the
     * event. Otherwise adSession.onDashEvent is called with adSession as this and the event text
     * as a string.
     */
    private fun dispatchOnDashEvent(event: String?) {
        jsPlayerAdapter?.let {
            val adSession = it.getProperty("handler").cast(JSObject::class.java).getProperty("adSession")
            if (adSession !is JSUndefined) {
                adSession.cast(JSObject::class.java).getProperty("onDashEvent").cast(JSFunction::class.java).invoke(
                        adSession,
                        arrayOf<JSValue>(jsContext.createJSString(event))
                )
            }
        }
    }

    /**
     * As with loading, executePendingJobs runs after the close notification regardless of whether
     * an adapter is attached.
     */
    private fun dispatchNotifyClose() {
        jsPlayerAdapter?.let {
            it.getProperty("notifyClose").cast(JSFunction::class.java).invoke(jsPlayerAdapter, arrayOf<JSValue>())
        }
        QuickJSUtils.executePendingJobs(jsContext)
    }

    /**
     * Reads handler.metricsManager.started. A missing handler, a missing metricsManager or a
     * non-boolean value makes the casts throw inside the executor task.
     */
    private fun dispatchIsStarted(state: AtomicBoolean) {
        jsPlayerAdapter?.let {
            val metricsManager = it.getProperty("handler").cast(JSObject::class.java).getProperty("metricsManager").cast(JSObject::class.java)
            state.set(metricsManager.getProperty("started").cast(JSBoolean::class.java).boolean)
        }
    }

    private fun dispatchIsPlaying(state: AtomicBoolean) {
        jsPlayerAdapter?.let {
            val metricsManager = it.getProperty("handler").cast(JSObject::class.java).getProperty("metricsManager").cast(JSObject::class.java)
            state.set(metricsManager.getProperty("playing").cast(JSBoolean::class.java).boolean)
        }
    }

    private fun dispatchIsBuffering(state: AtomicBoolean) {
        jsPlayerAdapter?.let {
            val metricsManager = it.getProperty("handler").cast(JSObject::class.java).getProperty("metricsManager").cast(JSObject::class.java)
            state.set(metricsManager.getProperty("buffering").cast(JSBoolean::class.java).boolean)
        }
    }

    /**
     * The JS number is read with .long. Any fractional part of the date value is dropped by that
     * conversion.
     */
    private fun dispatchManifestInitDate(state: AtomicLong) {
        jsPlayerAdapter?.let {
            val handler = it.getProperty("handler").cast(JSObject::class.java)
            state.set(handler.getProperty("manifestInitDate").cast(JSNumber::class.java).long)
        }
    }

    private fun dispatchDeviceInitDate(state: AtomicLong) {
        jsPlayerAdapter?.let {
            val handler = it.getProperty("handler").cast(JSObject::class.java)
            state.set(handler.getProperty("deviceInitDate").cast(JSNumber::class.java).long)
        }
    }

    /**
     * Loads the plugin class by name and calls its first public constructor with the engine
     * context and the player. Java does not define the order of getConstructors, so a class with
     * several public constructors may not resolve as expected. Any failure is printed, logged with
     * its cause, and turns into a null return.
     */
    fun initDiversityPlugin(name: String, player: Any?): Any? {
        try {
            val clazz = Class.forName(name)
            val constructor = clazz.constructors[0]
            val stateroomPlugin = constructor.newInstance(CoreEngine.instance.context, player)
            LoggerManager.getInstance().printDebugLogs("BpkPlayerAdapterHandler", "$name plugin loaded")
            return stateroomPlugin
        } catch (e: Exception) {
            e.printStackTrace()
            // For a constructor that threw, e.cause is the original exception, because newInstance
            // wraps it in InvocationTargetException.
            LoggerManager.getInstance().printDebugLogs("BpkPlayerAdapterHandler", "$name plugin not loaded (" + e.cause + ")")
        }
        return null
    }

    companion object
}
