// Stand-in for the vstb7 SDK's React Native shapes of an Amazon Publisher Services bid request (the SDK runtime is
// not here): what JavaScript's request map carries, read from its JSON.
package aps

data class BidRequest(
    val id: String? = null,
    val application: Application,
    val device: Device,
    val regulation: Regulation? = null,
    val supportedMediaTypes: List<String> = emptyList(),
    val imps: List<VideoImpressionRequest>,
    val tmax: Int? = null,
) {
    data class Application(val bundle: String, val storeURL: String)
    data class Device(val ifa: String? = null, val limitAdTracking: Boolean = false, val make: String? = null, val model: String? = null)
    data class Regulation(val gdpr: Int? = null, val usPrivacy: String? = null, val tcfConsents: List<TCFConsent>? = null,
                          val privacyAndSecurity: List<String>? = null)
    data class TCFConsent(val vendor: Int, val purpose: Int, val provideConsent: Boolean, val legitimateInterest: Boolean)
}

data class VideoImpressionRequest(
    val impressionID: String,
    val assetType: String? = null,
    val h: Int,
    val w: Int,
    val minDuration: Double? = null,
    val maxDuration: Double? = null,
    val mimes: List<String>? = null,
)
