package inappupdate

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Stand-in for the ReactPackage of the in-app-update npm package, an npm package whose Android part
 * is built by Gradle from node_modules, neither of which is here. It registers no module, so
 * JavaScript would find none of that package's modules.
 */
class InAppUpdateReactPackage : ReactPackage {

  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = emptyList()

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
