/*
 * Keeps a registry of player adapter classes keyed by short names, and uses it to attach a host
 * player to whichever adapter accepts it. JavaScript calls loadPlayerAdapters, exposed through
 * createJSObject, to fill both the Java-side class map and a JS object listing the names.
 * attachPlayer then builds each registered class through its no-argument constructor and asks it
 * to check the player. The accepting adapter gets a background attach on the core executor and a
 * same-thread attach.
 */
package tv.zenmetor.smartlib.engine.player

import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue
import com.hippo.quickjs.android.JavaMethod

import tv.zenmetor.motorjs.JSContext
import tv.zenmetor.motorjs.QuickJSUtils
import tv.zenmetor.smartlib.engine.CoreEngine
import tv.zenmetor.smartlib.engine.manager.LoggerManager
import tv.zenmetor.smartlib.player.Media3Adapter

class PlayerManagerHandler(val jsContext: JSContext) {

    /**
     * Assigned only in loadPlayerAdapters, so registerAdapter must not run before it; each
     * property maps a name to that same name as a string, e.g. exoplayer to "exoplayer".
     */
    private lateinit var jsPlayerAdapters: JSObject

    /**
     * Read by attachPlayer and never cleared, so a later loadPlayerAdapters keeps earlier entries
     * and only replaces those with the same name.
     */
    private val adapterClasses = HashMap<String, Class<*>>()

    private fun registerAdapter(adapterClass: Class<*>, jsName: String) {
        adapterClasses[jsName] = adapterClass;
        jsPlayerAdapters.setProperty(jsName, jsContext.createJSString(jsName))
    }

    /**
     * Returns the first adapter whose checkPlayer accepts the player, or null after logging the
     * class names. HashMap iteration is not registration order, so when several adapters accept
     * one player, loadPlayerAdapters does not decide which wins. Before loading, the map is empty
     * and the result is null.
     */
    fun attachPlayer(player: Any, listener: Any?): PlayerAdapterHandler? {
        for (pAClass in adapterClasses.values) {
            try {
                // A fresh adapter is built per try; an exception from construction, the cast or
                // checkPlayer is printed and the next class is tried.
                val pAHandler: PlayerAdapterHandler = pAClass.getConstructor().newInstance() as PlayerAdapterHandler
                if (pAHandler.checkPlayer(player, listener)) {
                    // The background attach is only queued here; the method returns after the
                    // same-thread attach without waiting for it.
                    CoreEngine.instance.getCoreExecutor().execute {
                        attachPlayerInBackground(this, pAHandler, player, listener)
                    }
                    pAHandler.attachPlayerOnSameThread(player, listener)
                    return pAHandler
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        LoggerManager.instance.printWarnLogs("BpkPlayerManagerHandler", "Player type: " + player.javaClass.name)
        if (listener != null) {
            LoggerManager.instance.printWarnLogs("BpkPlayerManagerHandler", "Listener type: " + listener.javaClass.name)
        } else {
            LoggerManager.instance.printWarnLogs("BpkPlayerManagerHandler", "Listener type: null")
        }
        return null
    }

    fun createJSObject(): JSObject {
        val jsPlayerManager: JSObject = jsContext.createJSObject()
        try {
            // The lookup is by Java method name, so renaming loadPlayerAdapters breaks it; on
            // failure the trace is printed and the object is returned without the property.
            jsPlayerManager.setProperty( "loadPlayerAdapters", jsContext.createJSFunction(this,
                JavaMethod.create(JSValue::class.java, this::class.java.getMethod("loadPlayerAdapters")))
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return jsPlayerManager
    }

    // Adapters whose classes are not available at runtime are skipped
    fun loadPlayerAdapters(): JSValue {
        jsPlayerAdapters = jsContext.createJSObject()
        try {
            registerAdapter(Class.forName("tv.zenmetor.smartlib.player.ExoPlayerAdapter"), "exoplayer")
        } catch (ex: Exception) {
        }

        try {
            registerAdapter(Media3Adapter::class.java, "media3")
        } catch (ex: Exception) {
        }

        try {
            registerAdapter(Class.forName("tv.zenmetor.smartlib.player.ExoPlayerAdapterSupport"), "exoplayersupport")
        } catch (ex: Exception) {
        }

        try {
            registerAdapter(Class.forName("tv.zenmetor.smartlib.player.ExoPlayerAdapterSupport2_12_0"), "exoplayersupport-2.12.0")
        } catch (ex: Exception) {
        }

        try {
            registerAdapter(Class.forName("tv.zenmetor.smartlib.player.GenericPlayerAdapter"), "generic")
        } catch (ex: Exception) {
        }

        try {
            registerAdapter(Class.forName("tv.zenmetor.smartlib.player.LabgencyPlayerAdapter"), "labgency")
        } catch (ex: Exception) {
        }

        try {
            registerAdapter(Class.forName("tv.zenmetor.smartlib.player.VisualOnPlayerAdapter"), "visualon")
        } catch (ex: Exception) {
        }
        try {
            registerAdapter(Class.forName("tv.zenmetor.smartlib.player.VOPlayerAdapter"), "voplayer")
        } catch (ex: Exception) {
        }
        try {
            registerAdapter(Class.forName("tv.zenmetor.smartlib.player.KalturaPlayerAdapter"), "kaltura")
        } catch (ex: Exception) {
        }
        try {
            registerAdapter(Class.forName("tv.zenmetor.smartlib.player.ConnectPlayerAdapter"), "connectplayer")
        } catch (ex: Exception) {
        }

        try {
            registerAdapter(Class.forName("tv.zenmetor.smartlib.player.THEOPlayerAdapter"), "theoplayer")
        } catch (ex: Exception) {
        }

        try {
            registerAdapter(Class.forName("tv.zenmetor.smartlib.player.BitmovinPlayerAdapter"), "bitmovin")
        } catch (ex: Exception) {
        }

        return jsPlayerAdapters
    }

    companion object {
        /**
         * Gets a value for smartlib.PlayerAdapter from QuickJSUtils.create in the manager's JS
         * context and passes it to the adapter with the player and listener.
         */
        private fun attachPlayerInBackground(manager: PlayerManagerHandler, pAHandler: PlayerAdapterHandler, player: Any, listener: Any?) {
            val jsPlayerAdapter = QuickJSUtils.create(manager.jsContext, "smartlib.PlayerAdapter")
            pAHandler.attachPlayer(jsPlayerAdapter, player, listener)
        }
    }
}
