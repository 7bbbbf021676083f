package com.symenex.splash

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

/**
 * The splash video configuration from JavaScript, one per process, kept in the "SplashVideoPrefs"
 * preferences so that the next launch finds it; also names where each [VideoKey]'s video and its
 * data are stored.
 */
class SplashConfigStore private constructor(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    /** The configuration last updated or stored; null before JavaScript configured one. */
    var config: SplashConfigs.SplashConfig? =
        prefs.getString(CONFIG_KEY, null)?.let { gson.fromJson(it, SplashConfigs.SplashConfig::class.java) }
        private set

    fun update(config: SplashConfigs.SplashConfig) {
        this.config = config
    }

    /** Writes the configuration to disk before returning; throws when the write fails. */
    fun flush() {
        if (!prefs.edit().putString(CONFIG_KEY, config?.let { gson.toJson(it) }).commit()) {
            throw IllegalStateException("Splash video configuration could not be saved")
        }
    }

    /** The key of the video this device shows: its type, and the configured orientation. */
    fun videoKey(context: Context): VideoKey = VideoKey(
        deviceType = if (SplashConfigs.DeviceUtils.isTablet(context)) DeviceType.TABLET else DeviceType.PHONE,
        orientation = if (config?.orientation == SplashOrientation.LANDSCAPE) Orientation.LANDSCAPE else Orientation.PORTRAIT,
    )

    companion object {
        private const val PREFS_NAME = "SplashVideoPrefs"
        private const val CONFIG_KEY = "SplashConfig"

        @Volatile
        private var instance: SplashConfigStore? = null

        fun getInstance(context: Context): SplashConfigStore =
            instance ?: synchronized(this) { instance ?: SplashConfigStore(context).also { instance = it } }

        fun dataKey(key: VideoKey): String = "SplashVideoData_${key.label()}"

        fun idKey(key: VideoKey): String = "SplashVideoID_${key.label()}"

        fun fileName(key: VideoKey): String = "splash_video_${key.label()}.mp4"
    }
}
