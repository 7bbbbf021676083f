/*
 * Sets up the application-wide React Native host with the old architecture, Hermes, no developer
 * support and the "index" JS entry module. Its packages are the autolinked ones plus several added
 * by hand. onCreate resets the splash video state and records the launch time, then initializes
 * SoLoader.
 */
package com.symenex

import android.app.Application
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import com.symenex.security.SecurityReactPackage
import com.symenex.splash.SplashVideoModule
import com.symenex.startup.StartupTimeModule
import com.iterable.reactnative.RNIterableAPIPackage
import expomodules.ExpoModulesReactPackage
import googlecast.GoogleCastReactPackage
import inappupdate.InAppUpdateReactPackage
import pushnotification.PushNotificationReactPackage

class MainApplication : Application(), ReactApplication {

  /**
   * Each access asks DefaultReactHost for the host built from reactNativeHost, so both share its
   * packages and settings.
   */
  override val reactHost: ReactHost
    get() = DefaultReactHost.getDefaultReactHost(applicationContext, reactNativeHost)

  override val reactNativeHost: ReactNativeHost =
      object : DefaultReactNativeHost(this) {
        private val newArchEnabled = false
        private val hermesEnabled = true

        override fun getPackages(): MutableList<ReactPackage> =
            PackageList(this).packages.also { packages ->
              packages.add(ExpoModulesReactPackage())
              packages.add(RNIterableAPIPackage()) // Iterable module
              packages.add(GoogleCastReactPackage())
              packages.add(PushNotificationReactPackage())
              packages.add(SecurityReactPackage())
              packages.add(InAppUpdateReactPackage())
              packages.add(AppReactPackage())
            }

        override fun getJSMainModuleName(): String = "index"

        // False keeps the app off the packager, so it runs the bundled JS.
        override fun getUseDeveloperSupport(): Boolean = false

        override val isNewArchEnabled: Boolean
          get() = newArchEnabled
        override val isHermesEnabled: Boolean
          get() = hermesEnabled
      }

  override fun onCreate() {
    super.onCreate()

    SplashVideoModule.resetForAppLaunch(this)
    StartupTimeModule.markAppLaunch()

    SoLoader.init(this, OpenSourceMergedSoMapping)
  }
}
