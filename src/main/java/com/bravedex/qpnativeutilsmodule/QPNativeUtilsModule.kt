/*
 * React Native bridge module that reports the window's safe-area insets in dp, reads, writes and
 * removes SharedPreferences values, and shows or hides the system bars. Insets and system-bar work
 * is posted to the current activity's UI thread, while the preference methods run on the calling
 * thread and commit synchronously. Each promise-based method either resolves or rejects with an E_
 * error code. The preference methods convert values between JavaScript types and the types
 * SharedPreferences can store.
 */
package com.bravedex.qpnativeutilsmodule

import android.content.Context
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap
import kotlin.math.max

class QPNativeUtilsModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  companion object {
    private const val MODULE_NAME = "QPNativeUtilsModule"
  }

  override fun getName(): String {
    return MODULE_NAME
  }

  @ReactMethod
  fun getInsets(promise: Promise) {
    // Rejects at once when no activity is attached, since the insets come from its window.
    val activity = currentActivity
    if (activity == null) {
      promise.reject("E_NO_ACTIVITY", "Activity is null. Cannot get insets.")
      return
    }

    activity.runOnUiThread {
      try {
        val decorView = activity.window.decorView
        val rootView = decorView.rootView
        val rootInsets = ViewCompat.getRootWindowInsets(rootView)

        // Root insets are null until the view is attached and insets have been dispatched;
        // otherwise the answer is ready immediately.
        if (rootInsets != null) {
          promise.resolve(mapInsets(rootInsets))
          return@runOnUiThread
        }

        // A one-shot listener resolves on the next dispatch and unregisters itself, so the promise
        // is settled only once; the insets are returned unconsumed so other handlers still see
        // them.
        ViewCompat.setOnApplyWindowInsetsListener(
          rootView
        ) { view, insets ->
          promise.resolve(mapInsets(insets))
          ViewCompat.setOnApplyWindowInsetsListener(rootView, null)
          insets
        }

        // Forces a dispatch so the listener above fires.
        ViewCompat.requestApplyInsets(rootView)
      } catch (e: Exception) {
        promise.reject("E_INSETS_FAILED", "Failed to retrieve insets: ${e.message}")
      }
    }
  }

  private fun mapInsets(insets: WindowInsetsCompat): WritableMap {
    val result = WritableNativeMap()
    val insetsMap = WritableNativeMap()
    val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
    val displayCutoutInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout())

    // Each edge takes the larger of the system bar and the display cutout; for example, a 72 px
    // status bar under a 96 px cutout gives a 96 px top.
    val topInset = max(systemBarsInsets.top, displayCutoutInsets.top)
    val bottomInset = max(systemBarsInsets.bottom, displayCutoutInsets.bottom)
    val leftInset = max(systemBarsInsets.left, displayCutoutInsets.left)
    val rightInset = max(systemBarsInsets.right, displayCutoutInsets.right)

    insetsMap.putDouble("top", pxToDp(topInset.toDouble()))
    insetsMap.putDouble("bottom", pxToDp(bottomInset.toDouble()))
    insetsMap.putDouble("left", pxToDp(leftInset.toDouble()))
    insetsMap.putDouble("right", pxToDp(rightInset.toDouble()))

    result.putMap("insets", insetsMap)
    return result
  }

  /**
   * Divides by display density, so 96 px at density 3.0 becomes 32.0 dp.
   */
  private fun pxToDp(px: Double): Double {
    val density = reactContext.resources.displayMetrics.density
    return px / density
  }

  @ReactMethod
  fun getSharedPreferences(preferenceName: String, key: String, promise: Promise) {
    try {
      val sharedPreferences =
        reactContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)

      // An absent key resolves null, which lets JS tell a missing key from a stored value.
      if (!sharedPreferences.contains(key)) {
        promise.resolve(null)
        return
      }

      val rawValue = sharedPreferences.all[key] // Retrieve the raw stored value
      // Longs and floats become doubles because JS has a single number type, and string sets
      // become JS arrays of strings in the set's iteration order.
      when (rawValue) {
        is String -> promise.resolve(rawValue)
        is Int -> promise.resolve(rawValue)
        is Long -> promise.resolve(rawValue.toDouble()) // Convert Long to Double for JS compatibility
        is Float -> promise.resolve(rawValue.toDouble())
        is Boolean -> promise.resolve(rawValue)
        is Set<*> -> {
          // Convert each element to a String
          val stringSet = rawValue.map { it.toString() }.toTypedArray()

          val readableArray = Arguments.createArray()
          for (item in stringSet) {
            readableArray.pushString(item) // ✅ All elements are now guaranteed to be Strings
          }
          promise.resolve(readableArray)
        }


        null -> promise.resolve(null)
        else -> promise.resolve(rawValue.toString()) // Fallback for unexpected types
      }
    } catch (e: Exception) {
      promise.reject(
        "E_PREFERENCES_FAILED", "Failed to retrieve SharedPreferences: ${e.message}", e
      )
    }
  }

  @ReactMethod
  fun removeSharedPreferences(preferenceName: String, key: String, promise: Promise) {
    try {
      val sharedPreferences =
        reactContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
      // commit writes synchronously and returns whether the write succeeded; success resolves true
      // whether or not the key existed.
      val editor = sharedPreferences.edit()
      editor.remove(key)
      val committed = editor.commit()

      if (committed) {
        promise.resolve(true)
      } else {
        promise.reject("E_PREFERENCES_REMOVE_FAILED", "Failed to remove key from SharedPreferences")
      }

    } catch (e: Exception) {
      promise.reject(
        "E_PREFERENCES_REMOVE_FAILED", "Failed to remove SharedPreferences: ${e.message}", e
      )
    }
  }


  @ReactMethod
  fun setSharedPreferences(
    preferenceName: String,
    key: String,
    value: Any?,
    promise: Promise
  ) {
    try {

      val sharedPreferences =
        reactContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
      val editor = sharedPreferences.edit()

      // Doubles are narrowed to float, so large or precise values lose digits; arrays are stored
      // as a string set, so order and duplicates are lost; null removes the key.
      when (value) {
        is String -> editor.putString(key, value)
        is Int -> editor.putInt(key, value)
        is Long -> editor.putLong(key, value) // Store Long directly for precision.
        is Float -> editor.putFloat(key, value)
        is Double -> editor.putFloat(key, value.toFloat()) // Convert Double to Float for storage
        is Boolean -> editor.putBoolean(key, value)
        is ReadableArray -> {
          // Convert ReadableArray to Set<String>
          val stringSet = mutableSetOf<String>()
          for (i in 0 until value.size()) {
            when (value.getType(i)) {
              ReadableType.String -> stringSet.add(value.getString(i) ?: "")
              // Numbers go through Double.toString, so 5 is stored as "5.0".
              ReadableType.Number -> stringSet.add(
                value.getDouble(i).toString()
              ) // Convert number to string
              ReadableType.Boolean -> stringSet.add(
                value.getBoolean(i).toString()
              ) // Convert Boolean to string
              else -> stringSet.add(value.getString(i) ?: "") // Default case
            }
          }
          editor.putStringSet(key, stringSet)
        }

        null -> editor.remove(key)
        else -> editor.putString(key, value.toString()) // Fallback for unexpected types
      }


      val committed = editor.commit()

      if (committed) {
        promise.resolve(true)
      } else {
        promise.reject("E_PREFERENCES_SAVE_FAILED", "Failed to save key to SharedPreferences")
      }
    } catch (e: Exception) {
      promise.reject(
        "E_PREFERENCES_SAVE_FAILED", "Failed to save SharedPreferences: ${e.message}", e
      )
    }
  }


  @ReactMethod
  fun setSystemBarVisibility(visible: Boolean) {
    // There is no promise here: without an activity the call does nothing and JS is not told.
    val activity = currentActivity ?: run {
      return
    }
    activity.runOnUiThread {
      // Show or hide the system bars
      val windowInsetsController =
        ViewCompat.getWindowInsetsController(activity.window.decorView.rootView)
      if (visible) {
        windowInsetsController?.show(WindowInsetsCompat.Type.systemBars())
      } else {
        windowInsetsController?.hide(WindowInsetsCompat.Type.systemBars())
      }
    }
  }


}
