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
import com.ixletor.vstb7.platform.model.APSDeviceInfo
import com.ixletor.vstb7.platform.model.APSRegulation
import com.ixletor.vstb7.platform.model.APSVideoImpression
import converters.fromJson
import converters.toJson
import converters.toMap
import converters.toWritableMap
import result.Result
import device.deviceInfoDefaults
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class QPNxgAPSServiceModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
    /**
     * SupervisorJob keeps one failed request from cancelling the scope for later requests.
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
                  // If toMap cannot convert the map it returns null, and JS receives a rejection.
                  if (requestMap == null) {
                      promise.reject("-1", "Invalid request format")
                      return@launch
                  }
                  val requestJson = requestMap.toJson()
                  // The JS map goes through JSON text to reach the BidRequest model. Malformed
                  // fields throw and are caught below.
                  val bidRequest = requestJson.fromJson<BidRequest>()
                  val apsBidRequest = toAPSBidRequest(bidRequest)
                  when (val result = fetchBids(endpointUrl = endpointUrl, request = apsBidRequest)) {
                      is Result.Success -> promise.resolve(result.value.toWritableMap())
                      is Result.Failure -> {
                          // If a failure is not an HttpClientException, the cast throws and the
                          // outer catch rejects instead.
                          promise.reject("-1", "An error occurred: ${(result.exception as HttpClientException).message}")
                      }
                  }
              } catch (e: Exception) {
                  // Every failure path rejects with code -1, so JS sees only the message.
                  promise.reject("-1", "An error occurred: ${e.message}")
              }
        }
    }

    // Converts the bid request sent from JS into the SDK's APS bid request
    internal fun toAPSBidRequest(bidRequest: BidRequest): APSBidRequest {
      return APSBidRequest(
        id = bidRequest.id,
            application = bidRequest.toApplicationInfo(),
        device = bidRequest.toDeviceInfo(),
            regulation = bidRequest.toRegulation(),
            supportedMediaTypes = bidRequest.supportedMediaTypes.map { mediaType ->
                APSBidRequest.APSSupportedMediaType.valueOf(mediaType)
            },
            imps = bidRequest.imps.map { imp ->
                toVideoImpression(imp)
            },
            tmax = bidRequest.tmax
      )
    }

    private fun BidRequest.toApplicationInfo(): APSApplication {
      return APSApplication().apply {
          bundle = this@toApplicationInfo.application.bundle
          storeURL = this@toApplicationInfo.application.storeURL
      }
    }

    private fun BidRequest.toDeviceInfo(): APSDeviceInfo {
        // Values from JS win. Missing ones fall back to deviceInfoDefaults, then to an empty
        // string.
        val defaults = deviceInfoDefaults()
        return APSDeviceInfo(
            type = APSDeviceInfo.APSDeviceType.valueOf(device.deviceType),
            ifa = device.ifa ?: defaults?.getValue("ifa") ?: "",
            limitAdTracking = device.limitAdTracking,
            making = device.make ?: defaults?.getValue("make") ?: "",
            model = device.model ?: defaults?.getValue("model") ?: "",
            did = device.did ?: defaults?.getValue("did") ?: "",
            dpidsha1 = device.dpidsha1 ?: defaults?.getValue("dpidsha1") ?: "",
            dpidmd5 = device.dpidmd5 ?: defaults?.getValue("dpidmd5") ?: "",
            dtb = device.dtb ?: defaults?.getValue("dtb") ?: ""
        )
    }

    private fun BidRequest.toRegulation(): APSRegulation? {
      // A missing regulation block sends no regulation at all rather than default values.
      val regulation = regulation ?: return null
      return APSRegulation(
        gdpr = regulation.gdpr ?: 0,
        usPrivacy = regulation.usPrivacy ?: "",
        tcfConsents = regulation.tcfConsents?.map { tcfConsent ->
          APSRegulation.APSTCFConsent(
                    vendor = tcfConsent.vendor,
                    purpose = tcfConsent.purpose,
                    provideConsent = tcfConsent.provideConsent,
                    legitimateInterest = tcfConsent.legitimateInterest
          )
        } ?: listOf(),
        privacyAndSecurity = regulation.privacyAndSecurity?.map { type ->
            toPrivacyAndSecurityType(type)
        } ?: listOf(),
        ext = null
        )
    }

    // Maps a privacy type name to its APS code; unknown names count as unrestricted
    private fun toPrivacyAndSecurityType(type: String): Int {
        // For example, "DO_NOT_TRACK" gives 1, and "TRACKING_UNRESTRICTED" gives 0.
        val types = arrayOf(type)
        return if (types.contains("TRACKING_UNRESTRICTED")) {
            0
        } else if (types.contains("DO_NOT_TRACK")) {
            1
        }
        else {
            0
        }
    }

    private fun toVideoImpression(imps: VideoImpressionRequest): APSVideoImpression {
        return APSVideoImpression(
            impressionID = imps.impressionID,
            assetType = imps.assetType?.let { assetType ->
                APSVideoImpression.APSAssetType.valueOf(assetType)
            },
            h = imps.h,
            w = imps.w,
            minDuration = imps.minDuration ?: 5.0,
            maxDuration = imps.maxDuration,
            mimes = imps.mimes
          )
    }

    companion object {
    private const val MODULE_NAME = "QPNxgAPSService"
  }
}
