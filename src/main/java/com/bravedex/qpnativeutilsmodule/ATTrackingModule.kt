/*
 * React Native bridge module that reports ad-tracking state and the advertising ID to JavaScript.
 * Both bridge methods choose a source by manufacturer: matching devices read system secure
 * settings, and others ask the Google Play services advertising ID client. requestPermission
 * resolves the string "1" when tracking is limited and "0" otherwise or on any failure, so it
 * never rejects. getADIDOrIDFA resolves the ID, or rejects with E_ADID_FAILED on an exception.
 */
package com.bravedex.qpnativeutilsmodule

import android.content.ContentResolver
import android.os.Build
import android.provider.Settings
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation

// This module is responsible for handling and retrieving tracking with ADID or IDFA
@Instrumented
class ATTrackingModule(
  private val reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactContext) {

  companion object {
    private const val TAG = "ATTrackingModule"
  }

  override fun getName(): String {
    return "ATTrackingModule"
  }

  /**
   * Case-insensitive prefix match on Build.MANUFACTURER; this check alone picks the settings-based
   * path over the advertising ID client.
   */
  private fun isAmazonDevice(): Boolean {
    return Build.MANUFACTURER.startsWith("Amazon", ignoreCase = true)
  }

  /**
   * Resolves "1" when the user has limited ad tracking and "0" when not; errors resolve "0"
   * instead of rejecting, so the JS side always gets a code.
   */
  private fun getGoogleTrackingInfo(promise: Promise) {
    try {
      // Get the advertising info and its limit tracking flag
      val adInfo: AdvertisingIdClient.Info =
        AdvertisingIdClient.getAdvertisingIdInfo(reactApplicationContext)
      val isDeviceUnTracked: Boolean = adInfo.isLimitAdTrackingEnabled()


      // Return response code
      val responseCode: String? = if (isDeviceUnTracked) "1" else "0"
      promise.resolve(responseCode)
    } catch (e: Exception) {
      LogInstrumentation.e(TAG, "Failed to get Google advertising tracking info", e)
      promise.resolve("0") // Default to unauthorized if error
    }
  }

  /**
   * Reads the limit flag as an int and treats a missing setting as 0 (not limited), then logs the
   * stored ID alongside the flag before resolving the same "1"/"0" code.
   */
  private fun getAmazonTrackingInfo(promise: Promise) {
    try {
      val contentResolver: ContentResolver = reactApplicationContext.contentResolver

      // In Amazon devices, use the "limit_ad_tracking" flag
      val isLimitedTracking = Settings.Secure.getInt(contentResolver, "limit_ad_tracking", 0) == 1

      LogInstrumentation.d(
        TAG,
        "Amazon advertisingID=${
          Settings.Secure.getString(
            contentResolver,
            "advertising_id"
          )
        }, limitAdTracking=$isLimitedTracking"
      )

      // Return response code
      val responseCode: String? = if (isLimitedTracking) "1" else "0"
      promise.resolve(responseCode)
    } catch (e: Settings.SettingNotFoundException) {
      LogInstrumentation.e(TAG, "Amazon tracking settings not supported", e)
      promise.resolve("0") // Default to unauthorized if error
    } catch (e: Exception) {
      LogInstrumentation.e(TAG, "Failed to get Amazon advertising tracking info", e)
      promise.resolve("0") // Default to unauthorized if error
    }
  }


  @ReactMethod
  fun requestPermission(promise: Promise) {
    try {
      if (isAmazonDevice()) {
        // Amazon-specific implementation
        getAmazonTrackingInfo(promise)
      } else {
        getGoogleTrackingInfo(promise)
      }
    } catch (e: Exception) {
      LogInstrumentation.e(TAG, "requestPermission failed", e)
      promise.resolve("0") // Default to unauthorized if error
    }
  }

  @ReactMethod
  fun getADIDOrIDFA(promise: Promise) {
    try {
      // Check if it's an Amazon device
      val adid: String?

      if (isAmazonDevice()) {
        val contentResolver: ContentResolver = reactApplicationContext.contentResolver
        // This branch does not check the limit flag and resolves whatever the setting holds,
        // possibly null.
        adid = Settings.Secure.getString(contentResolver, "advertising_id")
      } else {
        val adInfo: AdvertisingIdClient.Info =
          AdvertisingIdClient.getAdvertisingIdInfo(reactApplicationContext)
        // When tracking is limited, or the client returns no ID, an empty string is resolved in
        // place of the ID.
        adid =
          if (!adInfo.isLimitAdTrackingEnabled()) adInfo.getId() ?: "" else ""
      }

      promise.resolve(adid)
    } catch (e: Exception) {
      LogInstrumentation.e(TAG, "getADIDOrIDFA failed", e)
      promise.reject("E_ADID_FAILED", "Failed to get advertising ID", e)
    }
  }

}
