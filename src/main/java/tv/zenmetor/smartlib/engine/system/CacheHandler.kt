/*
 * Serves JavaScript a string key-value store, with a HashMap in front of a private
 * SharedPreferences file so that reads come from memory. The constructor loads the stored String
 * entries. set and delete change the map and the file together, and get falls back to the file
 * when the map misses.
 */
package tv.zenmetor.smartlib.engine.system

import android.content.Context
import android.content.SharedPreferences

import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue
import com.hippo.quickjs.android.JavaMethod

import tv.zenmetor.motorjs.JSContext
import tv.zenmetor.motorjs.QuickJSUtils
import tv.zenmetor.smartlib.engine.manager.LoggerManager

class CacheHandler(context: Context, private val jsContext: JSContext) {

    private val cache: HashMap<String, String> = HashMap()
    private val preferences: SharedPreferences

    init {
        preferences = context.getSharedPreferences("smartlib-cache-handler", Context.MODE_PRIVATE)
        LoggerManager.instance.printDebugLogs("BpkCacheHandler", "Init cache handler...")
        val allEntries: Map<String, *> = preferences.getAll()
        for (entry in allEntries.entries) {
            // Entries of other types are not loaded, so keys never lists them.
            if (entry.value is String) {
                cache[entry.key] = entry.value as String
            }
        }
    }

    fun createJSObject(): JSObject {
        val jsCache = jsContext.createJSObject()
        try {
            // Each binding finds the Kotlin method by name and parameter types; a
            // NoSuchMethodException skips the remaining bindings, and the object is returned with
            // only those already set.
            jsCache.setProperty("set", jsContext.createJSFunction(this,
                JavaMethod.create(Void::class.java, this::class.java.getMethod("set", String::class.java, String::class.java))
            ))
            jsCache.setProperty("get", jsContext.createJSFunction(this,
                JavaMethod.create(JSValue::class.java, this::class.java.getMethod("get", String::class.java))
            ))
            jsCache.setProperty("delete", jsContext.createJSFunction(this,
                JavaMethod.create(Void::class.java, this::class.java.getMethod("delete", String::class.java))
            ))
                jsCache.setProperty("keys", jsContext.createJSFunction(this,
                JavaMethod.create(JSValue::class.java, this::class.java.getMethod("keys"))
                ))
        } catch (ex: NoSuchMethodException) {
            ex.printStackTrace()
        }
        return jsCache
    }

    fun set(key: String, value: String) {
        cache[key] = value
        val editor = preferences.edit()
        editor.putString(key, value)
        // apply writes the file asynchronously, but the map already holds the value, so a
        // following get sees it at once.
        editor.apply()
    }

    /**
     * Returns a JS string, or JS undefined when neither the map nor the file has the key; a hit in
     * the file is copied into the map.
     */
    operator fun get(key: String): JSValue {
        if (cache.containsKey(key)) {
            return jsContext.createJSString(cache[key])
        }
        val savedValue: String? = preferences.getString(key, null)
        if (savedValue != null) {
            cache[key] = savedValue;
            return jsContext.createJSString(savedValue)
        }
        return jsContext.createJSUndefined()
    }

    fun delete(key: String) {
        cache.remove(key)
        val editor = preferences.edit()
        editor.remove(key)
        editor.apply()
    }

    fun keys(): JSValue {
        // Lists only the map's keys, copied into a new ArrayList in HashMap order.
        return QuickJSUtils.toJS(jsContext, ArrayList<String>(cache.keys));
    }

    companion object
}
