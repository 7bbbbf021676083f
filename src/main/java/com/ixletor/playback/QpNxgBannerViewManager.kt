/*
 * React Native view manager for a companion ad banner. Props from JavaScript store the player ID,
 * the size and an ad cue point, and setting the cue point starts a load. The load parses the cue
 * point, builds a CompanionAdView at the stored size, fetches ads with AdLoader and, once ads
 * arrive, inserts the ad view into the banner view. The ad view's callbacks become device events
 * tagged with the current player ID. All of this state lives on the manager rather than on each
 * view, so with several banners the most recently set values apply to all of them.
 */
package com.ixletor.playback

import companion.AdLoader
import companion.CompanionAdView
import errors.Error
import android.view.Gravity
import android.widget.FrameLayout
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import com.ixletor.playback.view.BannerView

@Instrumented
class QpNxgBannerViewManager : SimpleViewManager<BannerView>() {

  companion object {
    private const val COMPONENT_NAME = "QpNxgBannerView"
  }

  private var adCuePoint: ReadableMap? = null
  private var bannerView: BannerView? = null
  /**
   * Stays -1 until the playerID prop is set, and that value is attached to every event.
   */
  private var mPlayerID: Int = -1

  /**
   * A 300 by 250 size is used unless the width and height props were set before the cue point
   * triggered a load.
   */
  private var bannerWidth: Int = 300
  private var bannerHeight: Int = 250
  /**
   * Assigned in createViewInstance, and both loading and event sending read it, so a view must be
   * created before either runs.
   */
  lateinit var reactContext: ReactContext

  override fun getName(): String {
    return COMPONENT_NAME
  }

  private val companionAdListener: CompanionAdView.Listener =
          object : CompanionAdView.Listener {
            // Events are dropped silently when the context is null. The caller's map is modified
            // by adding playerID before it is emitted.
            private fun sendEvent(context: ReactContext?, eventName: String, params: WritableMap) {
              if (context == null) {
                return
              }
              LogInstrumentation.d("QpNxgPlayer", "sendEvent: >>$eventName<<")
              params.putInt("playerID", mPlayerID)
              context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, params)
            }

            override fun onAdLoading(companionAdView: CompanionAdView) {
              // Nothing is reported for this state
            }

            override fun onAdPresented(companionAdView: CompanionAdView) {
              val map = Arguments.createMap()
              map.putBoolean("bannerViewDidPresentAd", true)
              sendEvent(reactContext, "bannerViewDidPresentAd",map)

            }

            override fun onAdClicked(companionAdView: CompanionAdView, clickThroughURL: String) {
              val map = Arguments.createMap()

              // The click-through URL is sent under a key with the same name as the event.
              map.putString("bannerViewDidClick", clickThroughURL)
              sendEvent(reactContext, "bannerViewDidClick", map)
            }

            override fun onAdFailed(companionAdView: CompanionAdView, error: Error) {
              val map = ZenmetorSessionFactory.errorToMap(error)
              sendEvent(reactContext, "bannerViewFailed", map)

            }
          }


  /**
   * Each change to this prop starts a new load. Width and height are read at load time, so only
   * the values already set take effect.
   */
  @ReactProp(name = "adCuepointEvent")
  fun setAdCuePointEvent(bannerView: BannerView?, adCuePoint: ReadableMap?) {
    this.adCuePoint = adCuePoint
    this.bannerView = bannerView
    loadBannerView()

  }

  @ReactProp(name = "playerID")
  fun setPlayerId(view: BannerView?, playerID: Int) {
    LogInstrumentation.i(COMPONENT_NAME, "setPlayerID: $playerID")
    this.mPlayerID = playerID

  }

  @ReactProp(name = "width")
  fun setWidth(view: BannerView?, width: Int) {
    bannerWidth = width
  }

  @ReactProp(name = "height")
  fun setHeight(view: BannerView?, height: Int) {
    bannerHeight = height
  }


  override fun createViewInstance(context: ThemedReactContext): BannerView {
    LogInstrumentation.i(COMPONENT_NAME, "created view")
    this.reactContext = context
    return BannerView(context)
  }


  private fun attachToView(bannerView: BannerView?,view: CompanionAdView?) {
    val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
    , Gravity.CENTER)
    layoutParams.gravity = Gravity.CENTER

    if ((view != null) && (bannerView != null))
      // Index 0 puts the ad view beneath any existing children, and nothing is added unless both
      // views exist.
      bannerView.addView(view, 0, layoutParams)
  }

  private fun loadBannerView() {
    // With no cue point the parsed struct is null, and the guard below returns early.
    val adCuepointStruct = adCuePoint?.let { ZenmetorSessionFactory.parseAdCuePoint(it) }
    val vastXml = adCuepointStruct?.vastXml
    val vmapXml = adCuepointStruct?.vmapXml
    val videoUrl = adCuepointStruct?.vmapXml
    // Nothing is loaded when the cue point carries no ad content
    if ((adCuepointStruct == null || vastXml == null || vastXml.isEmpty()) && (adCuepointStruct == null || vmapXml == null || vmapXml.isEmpty()) && (adCuepointStruct == null  || videoUrl == null || videoUrl.isBlank())) {
      if (adCuepointStruct == null) {
        return
      } else if (adCuepointStruct.vastXml.isNullOrBlank()) {
        return
      }
    }
    // The banner view is captured before the asynchronous load, so the ads attach to the view that
    // was current when loading started.
    val targetBannerView = bannerView
    val companionAdView = CompanionAdView(reactContext)
    companionAdView.setAdSize(bannerWidth, bannerHeight)
    companionAdView.setCompanionAdListener(companionAdListener)
    val adLoader = AdLoader()

    // When ads come back null nothing is attached and no event is sent, and the second callback
    // argument is ignored.
    adLoader.loadAds(adCuepointStruct) { ads, _ ->
      if (ads != null) {
        companionAdView.setAds(ads)
        attachToView(targetBannerView,companionAdView)

      }

    }

  }


}
