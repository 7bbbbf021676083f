package com.iab.omid.library.tvnzconz.adsession

/** Stand-in for the OM SDK partner build (not served): who measures a native ad and with which scripts. */
class AdSessionContext private constructor(
    val partner: Partner,
    val omidJsScriptContent: String?,
    val verificationScriptResources: List<VerificationScriptResource>,
    val contentUrl: String?,
    val customReferenceData: String?
) {
    companion object {
        @JvmStatic
        fun createNativeAdSessionContext(partner: Partner, omidJsScriptContent: String?, verificationScriptResources: List<VerificationScriptResource>,
                                         contentUrl: String?, customReferenceData: String?) =
            AdSessionContext(partner, omidJsScriptContent, verificationScriptResources, contentUrl, customReferenceData)
    }
}
