package com.iab.omid.library.tvnzconz.adsession

import java.net.URL

/** Stand-in for the OM SDK partner build (not served): one verification script an ad session loads. */
class VerificationScriptResource private constructor(val vendorKey: String?, val resourceUrl: URL, val verificationParameters: String?) {
    companion object {
        @JvmStatic
        fun createVerificationScriptResourceWithParameters(vendorKey: String?, resourceUrl: URL, verificationParameters: String?) =
            VerificationScriptResource(vendorKey, resourceUrl, verificationParameters)
    }
}
