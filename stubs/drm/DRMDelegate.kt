// Stand-in for the vstb7 SDK's DRM licence delegate (the SDK runtime is not here): where the player gets its
// licence, and, for an asset with a refresh token, how it renews the licence through the content authorizer.
package drm

import authorization.ContentAuthorizer
import com.ixletor.vstb7.platform.model.LicenseRefreshAsset
import logging.ExoLogger

class DRMDelegate internal constructor(val logger: ExoLogger?, val authorizer: ContentAuthorizer?, val asset: LicenseRefreshAsset?) {
    /** The licence URL to use: the asset's, or the stream's own. */
    fun licenseUrl(streamLicenseUrl: String?) = asset?.licenseUrl ?: streamLicenseUrl
    /** How many times a failed licence request is tried again. */
    fun retries() = asset?.drmLicenseRetryCount ?: 0
}
