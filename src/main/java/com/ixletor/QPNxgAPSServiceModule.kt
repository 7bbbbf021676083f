/*
 * Bridges a JS bid request to the APS bid service and returns the response through a promise.
 * getAmazonPublisherServicesBids turns the JS map into JSON and then into a BidRequest.
 * toAPSBidRequest builds the SDK request from it, with helpers for the app, the device, the
 * regulation and each video impression. fetchBids then runs the network call on the IO dispatcher.
 * Gaps in the request are filled from the Android app info, the device defaults or fixed
 * fallbacks, and each failure, from parsing to the HTTP call, ends as a rejection with code "-1".
 */
package com.ixletor

import aps.BidRequest
import aps.VideoImpressionRequest
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.ixletor.vstb7.http.HttpClientException
import com.ixletor.vstb7.platform.model.APSApplication
import com.ixletor.vstb7.platform.model.APSBidRequest
import com.ixletor.vstb7.platform.model.APSBidResponse
import com.ixletor.vstb7.platform.model.DO_NOT_TRACK
import com.ixletor.vstb7.platform.model.TRACKING_UNRESTRICTED
import com.ixletor.vstb7.platform.model.APSContent
import com.ixletor.vstb7.platform.model.APSApplicationExtension
import com.ixletor.vstb7.platform.model.APSDeviceInfo
import com.ixletor.vstb7.platform.model.APSRegulation
import com.ixletor.vstb7.platform.model.APSRegulationExtension
import com.ixletor.vstb7.platform.model.APSVideo
import com.ixletor.vstb7.platform.model.APSVideoExtension
import com.ixletor.vstb7.platform.model.APSVideoImpression
import converters.fromJson
import converters.toJson
import converters.toMap
import converters.toWritableMap
import results.Result
import platform.PlatformBackend
import android.net.Uri
import java.util.Locale
import device.deviceInfoDefaults
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QPNxgAPSServiceModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
    /**
     * Work starts on the main thread, and the SupervisorJob keeps one failed request from
     * cancelling the scope for later calls.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

  override fun getName(): String {
    return MODULE_NAME
  }

    @ReactMethod
    fun getAmazonPublisherServicesBids(
            endpointUrl: String,
              request: ReadableMap,
              promise: Promise
      ) {
          coroutineScope.launch {
              try {
                  val requestMap = request.toMap()
                  // A null map from the converter is rejected here rather than failing later in
                  // the JSON step.
                  if (requestMap == null) {
                      promise.reject("-1", "Invalid request format")
                      return@launch
                  }
                  // The map goes through JSON so the fromJson parser can build the typed
                  // BidRequest; a parse error lands in the catch below.
                  val requestJson = requestMap.toJson()
                  val bidRequest = requestJson.fromJson<BidRequest>()
                  val apsBidRequest = toAPSBidRequest(bidRequest)
                  // HTTP errors come back as Result.Failure and are rejected with their message,
                  // while the success value is turned into a WritableMap for JS.
                  when (val result = fetchBids(endpointUrl = endpointUrl, request = apsBidRequest)) {
                      is Result.Success -> promise.resolve(result.value.toWritableMap())
                      is Result.Failure -> {
                          promise.reject("-1", "An error occurred: ${result.error.message}")
                      }
                  }
              } catch (e: Exception) {
                  // Catches anything thrown along the way, such as a malformed request, so the
                  // promise is settled rather than left pending.
                  promise.reject("-1", "An error occurred: ${e.message}")
              }
        }
    }

    // Converts the bid request sent from JS into the SDK's APS bid request
    internal fun toAPSBidRequest(bidRequest: BidRequest): APSBidRequest {
      // Each imp becomes one video impression, in the same order. The custom extensions always
      // carry supportedMediaTypes but add tmax only when the request sets it, so a null tmax
      // leaves that key out.
      return APSBidRequest(
        id = bidRequest.id,
            application = bidRequest.toApplicationInfo(),
        device = bidRequest.toDeviceInfo(),
            regulation = bidRequest.toRegulation(),
            videoImpressions = bidRequest.imps.map { imp ->
                toVideoImpression(imp)
            },
            customExtensions = listOfNotNull("supportedMediaTypes" to bidRequest.supportedMediaTypes, bidRequest.tmax?.let { "tmax" to it }).toMap()
      )
    }

    private fun BidRequest.toApplicationInfo(): APSApplication {
      // What the request leaves out comes from the app itself; the content playing is not known here.
      val app = reactContext.applicationInfo
      // The app id is the package name and the name is the label from the package manager. The
      // domain is the host of the request's storeURL, or empty when that URL has no host.
      return APSApplication(id = app.packageName, name = reactContext.packageManager.getApplicationLabel(app).toString(),
          domain = Uri.parse(application.storeURL).host ?: "",
          bundle = this@toApplicationInfo.application.bundle,
          storeURL = this@toApplicationInfo.application.storeURL,
          content = APSContent(id = "", rating = "", genre = "", channel = "", language = Locale.getDefault().language),
          appExtension = APSApplicationExtension(inventoryPartnerDomain = ""))
    }

    /**
     * Make and model prefer the request's device values, then the device defaults, then an empty
     * string. Width and height fall back to 0, and the user agent and language fall back to empty
     * when there are no defaults.
     */
    private fun BidRequest.toDeviceInfo(): APSDeviceInfo {
        val defaults = deviceInfoDefaults()
        // privacyRule takes the highest code among the regulation's privacy type names. When there
        // are no names, it follows device.limitAdTracking, giving DO_NOT_TRACK when that is true
        // and TRACKING_UNRESTRICTED otherwise.
        return APSDeviceInfo(
            userAgent = defaults?.getValue("ua") ?: "",
            privacyRule = regulation?.privacyAndSecurity?.maxOfOrNull { toPrivacyAndSecurityType(it) } ?: if (device.limitAdTracking) DO_NOT_TRACK else TRACKING_UNRESTRICTED,
            advertisingID = device.ifa ?: "",
            width = defaults?.getValue("w")?.toInt() ?: 0,
            height = defaults?.getValue("h")?.toInt() ?: 0,
            make = device.make ?: defaults?.getValue("make") ?: "",
            model = device.model ?: defaults?.getValue("model") ?: "",
            language = defaults?.getValue("language") ?: ""
        )
    }

    private fun BidRequest.toRegulation(): APSRegulation {
      // A missing regulation block sends an empty US privacy string and no GDPR consents.
      val regulation = regulation ?: return APSRegulation(APSRegulationExtension(privacyToken = ""))
      // gdpr defaults to 0, and each TCF consent is flattened into a map of its four fields; a
      // null consent list is sent as an empty list.
      return APSRegulation(
        extension = APSRegulationExtension(privacyToken = regulation.usPrivacy ?: ""),
        customExtensions = mapOf("gdpr" to (regulation.gdpr ?: 0),
        "tcfConsents" to (regulation.tcfConsents?.map { tcfConsent ->
          mapOf(
                    "vendor" to tcfConsent.vendor,
                    "purpose" to tcfConsent.purpose,
                    "provideConsent" to tcfConsent.provideConsent,
                    "legitimateInterest" to tcfConsent.legitimateInterest
          )
        } ?: listOf()))
        )
    }

    // Maps a privacy type name to its APS code; unknown names count as unrestricted
    private fun toPrivacyAndSecurityType(type: String): Int {
        // Wrapping the name in a one-element array makes contains an exact, case-sensitive
        // equality test, so "do_not_track" falls through to the unrestricted default.
        val types = arrayOf(type)
        return if (types.contains("TRACKING_UNRESTRICTED")) {
            TRACKING_UNRESTRICTED
        } else if (types.contains("DO_NOT_TRACK")) {
            DO_NOT_TRACK
        }
        else {
            TRACKING_UNRESTRICTED
        }
    }

    /**
     * minDuration defaults to 5.0 when the impression leaves it out. assetType, maxDuration and
     * mimes are added only when set, so absent ones are left out of the map rather than sent as
     * null.
     */
    private fun toVideoImpression(impression: VideoImpressionRequest): APSVideoImpression {
        // The impression is asked for under its slot's id.
        return APSVideoImpression(
            id = impression.impressionID,
            video = APSVideo(
            height = impression.h,
            width = impression.w,
            videoExtension = APSVideoExtension(slotID = impression.impressionID),
            customExtensions = listOfNotNull(impression.assetType?.let { "assetType" to it }, "minDuration" to (impression.minDuration ?: 5.0),
                impression.maxDuration?.let { "maxDuration" to it }, impression.mimes?.let { "mimes" to it }).toMap())
          )
    }

    // Asks the APS server at endpointUrl (the platform's, in the process here) for bids, off the main thread.
    private suspend fun fetchBids(endpointUrl: String, request: APSBidRequest): Result<APSBidResponse, HttpClientException> =
        withContext(Dispatchers.IO) { PlatformBackend.bids(endpointUrl, request) }

    companion object {
    /**
     * JS looks the module up by this name.
     */
    private const val MODULE_NAME = "QPNxgAPSService"
  }
}
