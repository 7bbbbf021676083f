/*
 * Registers the app's native code with React Native, which calls createNativeModules and
 * createViewManagers when it builds a React context. Each call constructs every object anew, and
 * this class keeps no reference to what it returns. Modules receive the context at construction,
 * while view managers are built without one. To register a new module or view, add its import and
 * one entry to the matching list; nothing else in this class names them.
 */
package com.symenex

import com.auth.AuthModule
import com.bravedex.BraveDexModule
import com.bravedex.RNCatalogViewManager
import com.bravedex.epggridmodule.EPGGridViewManager
import com.bravedex.qpnativeutilsmodule.ATTrackingModule
import com.bravedex.qpnativeutilsmodule.QPNativeUtilsModule
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.ixletor.QPNxgAPSServiceModule
import com.ixletor.QPNxgAudioServiceModule
import com.ixletor.QPNxgBookmarkServiceModule
import com.ixletor.QPNxgContentAuthorizerModule
import com.ixletor.QPNxgConvivaModule
import com.ixletor.QPNxgDeviceInformationModule
import com.ixletor.QPNxgGoogleDAIModule
import com.ixletor.QPNxgImmersiveControllerModule
import com.ixletor.QPNxgNetworkSpeedDetectorModule
import com.ixletor.QPNxgPlatformAuthorizerModule
import com.ixletor.QPNxgZenmetorSessionManager
import com.ixletor.analytics.QPNxgAnalyticsModule
import com.ixletor.cast.QPNxgCastAuthorizerModule
import com.ixletor.analytics.QPNxgDownloadSessionModule
import com.ixletor.analytics.QPNxgPlaybackSessionModule
import com.ixletor.analytics.QPNxgUserSessionModule
import com.ixletor.playback.QPNxgBookmarksModule
import com.ixletor.playback.QpNxgPlayerModule
import com.ixletor.playback.QpNxgBannerViewManager
import com.ixletor.playback.view.MicrodramaViewManager
import com.ixletor.playback.offline.QpNxgDownloadMgrModule
import com.player.CastModule
import com.player.PlayerModule
import com.soltania.SoltaNiaModule
import com.soltania.TimeModule.TimeModule
import com.symenex.splash.SplashVideoModule
import com.symenex.startup.StartupTimeModule

/**
 * The app's own native modules and view managers, one instance of each per React context, as
 * JavaScript finds them by name in NativeModules and UIManager.
 */
class AppReactPackage : ReactPackage {

  /**
   * Builds a new instance of each module, in list order, on every call, so a reloaded React
   * context gets fresh module objects. State held in process-wide Kotlin objects, such as
   * QPDataBus, is not cleared by a new list. JavaScript reaches each module by the name its own
   * getName returns, not by its class name, so every entry needs a name no other registered module
   * uses.
   */
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
      listOf(
          SplashVideoModule(reactContext),
          StartupTimeModule(reactContext),
          QPNativeUtilsModule(reactContext),
          ATTrackingModule(reactContext),
          BraveDexModule(reactContext),
          SoltaNiaModule(reactContext),
          TimeModule(reactContext),
          CastModule(reactContext),
          PlayerModule(reactContext),
          AuthModule(reactContext),
          QPNxgBookmarkServiceModule(reactContext),
          QPNxgContentAuthorizerModule(reactContext),
          QPNxgPlatformAuthorizerModule(reactContext),
          QPNxgAudioServiceModule(reactContext),
          QPNxgImmersiveControllerModule(reactContext),
          QPNxgGoogleDAIModule(reactContext),
          QPNxgZenmetorSessionManager(reactContext),
          QPNxgDeviceInformationModule(reactContext),
          QPNxgNetworkSpeedDetectorModule(reactContext),
          QPNxgConvivaModule(reactContext),
          QPNxgAnalyticsModule(reactContext),
          QPNxgUserSessionModule(reactContext),
          QPNxgDownloadSessionModule(reactContext),
          QPNxgPlaybackSessionModule(reactContext),
          QPNxgBookmarksModule(reactContext),
          QpNxgDownloadMgrModule(reactContext),
          QpNxgPlayerModule(reactContext),
          QPNxgCastAuthorizerModule(reactContext),
          QPNxgAPSServiceModule(reactContext),
      )

  /**
   * View managers get no context here; React Native passes one when it creates each view instance.
   * JavaScript finds each manager by its getName, and a fresh list of new managers is returned on
   * every call.
   */
  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
      listOf(
          RNCatalogViewManager(),
          EPGGridViewManager(),
          QpNxgBannerViewManager(),
          MicrodramaViewManager(),
      )
}
