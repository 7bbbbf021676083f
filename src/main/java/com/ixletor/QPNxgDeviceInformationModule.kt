/*
 * React Native bridge module that reports device hardware, codec and security facts to JavaScript,
 * each exposed method answering through its Promise. Most methods read from DeviceInfo or
 * PlatformClient and resolve at once on the calling thread. getDeviceCapability does its work in a
 * Default-dispatcher coroutine and resolves on Main. getMaxSecuredDecoderInstancesInfo queries
 * MediaCodecList directly. On failure the capability method resolves null, while the decoder scan
 * rejects.
 */
package com.ixletor

import logging.LoggerFactory
import android.annotation.SuppressLint
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import device.DeviceInfo
import device.DeviceTier
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import platform.CodecType
import platform.PlatformClient
import converters.toReactCodecs
import converters.toReactDecoderInstances
import converters.toReactSecurityStatus
import logging.ExoLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Instrumented
class QPNxgDeviceInformationModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  companion object {
    private const val MODULE_NAME = "QPNxgDeviceInformation"
  }

  /**
   * Built once per module instance with the module's tag. Only some methods use it; the others log
   * through LogInstrumentation with the same literal name.
   */
  private val logger = LoggerFactory.getInstance().loggerWith {
    tag(MODULE_NAME)
    level(ExoLogger.defaultLevel())
    enabled(true)
  }

  override fun getName(): String = MODULE_NAME

  @ReactMethod
  fun getTotalRamInGB(promise: Promise) {
    logger.info { "getTotalRamInGB" }
    val totalRamInGB = DeviceInfo.getTotalRamInGB()
    promise.resolve(totalRamInGB.toDouble())
  }

  @ReactMethod
  fun getAllSupportedGPUFamily(promise: Promise) {
    logger.info { "getAllSupportedGPUFamily not implemented in Android" }
    // Resolving null rather than rejecting lets JavaScript callers treat this platform as having
    // no value instead of an error.
    promise.resolve(null)
  }

  @SuppressLint("LongLogTag")
  @ReactMethod
  fun securityStatus(promise: Promise) {
    LogInstrumentation.i("QPNxgDeviceInformation", "securityStatus")
    promise.resolve(PlatformClient.getSecurityStatus().toReactSecurityStatus())
  }

  @ReactMethod
  fun supportedAudioCodecs(promise: Promise) {
    LogInstrumentation.i("QPNxgDeviceInformation", "supportedAudioCodecs")
    promise.resolve(PlatformClient.getSupportedCodecs(CodecType.AUDIO_CODEC).toReactCodecs())
  }

  @ReactMethod
  fun supportedVideoCodecs(promise: Promise) {
    LogInstrumentation.i("QPNxgDeviceInformation", "supportedVideoCodecs")
    promise.resolve(PlatformClient.getSupportedCodecs(CodecType.VIDEO_CODEC).toReactCodecs())
  }

  @ReactMethod
  fun getMaxSecuredDecoderInstances(promise: Promise) {
    promise.resolve((DeviceInfo.getMaxSecuredDecoderInstances()).toReactDecoderInstances())
  }


  @ReactMethod
  fun getTotalCPUCoreCount(promise: Promise) {
    logger.info { "getTotalCPUCoreCount" }
    promise.resolve(DeviceInfo.getCpuCoreCount())
  }

  @ReactMethod
  fun getDeviceCapability(promise: Promise) {
    // A new scope is created on each call, so tier detection runs off the bridge thread.
    val coroutineScope = CoroutineScope(Dispatchers.Default)
    coroutineScope.launch {
      try {
        val tier: DeviceTier = DeviceInfo.getDeviceTier()
        // The when has no else branch, so it must cover every DeviceTier value; a new value needs
        // a branch here to compile.
        val tierName: String = when (tier) {
          DeviceTier.HIGH_END -> "HIGH_END"
          DeviceTier.MID_RANGE -> "MID_RANGE"
          DeviceTier.LOW_END -> "LOW_END"
        }
        withContext(Dispatchers.Main) {
          promise.resolve(tierName)
        }
      } catch (e: Exception) {
        // Any failure resolves null instead of rejecting, so JavaScript sees a missing tier rather
        // than an error.
        withContext(Dispatchers.Main) {
          LogInstrumentation.d("QPNxgDeviceInformation", "error Message: ${e.message}")
          promise.resolve(null)
        }
      }
    }
  }

  /**
   * Walks every codec, keeping non-encoders that list AVC and whose capabilities require secure
   * playback. maxInstances is overwritten on each match, so the last match in list order is what
   * resolves. For example, matches reporting 16 and then 4 resolve 4.
   */
  @ReactMethod
  fun getMaxSecuredDecoderInstancesInfo(promise: Promise) {
    try {
      val codecList = MediaCodecList(MediaCodecList.ALL_CODECS)
      var maxInstances = 0
      val mediaCodecInfos = codecList.codecInfos

      for (info in mediaCodecInfos) {
        if (!info.isEncoder) {
          val supportedTypes = info.supportedTypes
          for (mimeType in supportedTypes) {
            if (mimeType == MediaFormat.MIMETYPE_VIDEO_AVC) {
              val capabilities = info.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC)
              // isFeatureRequired counts only decoders that demand secure playback, not those that
              // merely support it.
              if (capabilities.isFeatureRequired(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback)) {
                maxInstances = capabilities.maxSupportedInstances
                LogInstrumentation.d("QPNxgDeviceInformation", "SECURED DECODER: ${info.name} supports $maxInstances instances.")
              }
            }
          }
        }
      }
      // Resolves 0 when no decoder matched.
      promise.resolve(maxInstances)
    } catch (e: Exception) {
      promise.reject("ERROR_CODE", "An error occurred: ${e.message}")
      LogInstrumentation.d("QPNxgDeviceInformation", "error Message: ${e.message}")
    }
  }
}
