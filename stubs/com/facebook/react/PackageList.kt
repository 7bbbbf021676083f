package com.facebook.react

import android.app.Application
import com.facebook.react.shell.MainPackageConfig
import com.facebook.react.shell.MainReactPackage
import org.wonday.orientation.OrientationPackage

/**
 * Written here in place of the file that React Native's Gradle plugin generates at build time
 * (autolinking): React Native's core package and the autolinked npm packages that the app's
 * native code names (react-native-orientation-locker).
 */
class PackageList(private val application: Application, private val config: MainPackageConfig? = null) {

  constructor(reactNativeHost: ReactNativeHost, config: MainPackageConfig? = null) :
      this(reactNativeHost.application, config)

  val packages: ArrayList<ReactPackage>
    get() = arrayListOf(MainReactPackage(config), OrientationPackage())
}
