package app.util3

import android.content.Context
import android.content.SharedPreferences
import nz.co.obretor.ondemand.common.Preference

class AppPreference(context: Context) : Preference(context) {

    /**
     * The first visible tile of each scrolled home belt, by the belt's module title; each change is
     * written to the shared preferences, so the positions outlive the app.
     */
    val beltPositions: MutableMap<String, Int> by lazy { StoredPositions(sharedPreferences) }

    /** The page rows' name for the same positions. */
    val scrollPositions: MutableMap<String, Int>
        get() = beltPositions

    private class StoredPositions(private val prefs: SharedPreferences) : HashMap<String, Int>() {
        init {
            prefs.all.forEach { (key, value) ->
                if (key.startsWith(PREFIX) && value is Int) super.put(key.removePrefix(PREFIX), value)
            }
        }

        override fun put(key: String, value: Int): Int? {
            prefs.edit().putInt(PREFIX + key, value).apply()
            return super.put(key, value)
        }

        override fun remove(key: String): Int? {
            prefs.edit().remove(PREFIX + key).apply()
            return super.remove(key)
        }
    }

    /**
     * The empty companion lets extensions be declared on AppPreference.Companion.
     */
    companion object {
        private const val PREFIX = "KEY_BELT_POSITION:"
    }
}
