// Stand-in for the vstb7 SDK's DRM delegate factory (the SDK runtime is not here).
package authorization

import com.ixletor.vstb7.platform.model.LicenseRefreshAsset
import drm.DRMDelegate
import logging.ExoLogger

object DRMDelegateFactory {
    @JvmStatic fun create(contextFactory: ExoLogger? = null, dispatcher: ContentAuthorizer? = null, config: LicenseRefreshAsset? = null) =
        DRMDelegate(contextFactory, dispatcher, config)

    @JvmStatic fun createForAsset(contextFactory: ExoLogger, dispatcher: ContentAuthorizer?, config: LicenseRefreshAsset) =
        DRMDelegate(contextFactory, dispatcher, config)
}
