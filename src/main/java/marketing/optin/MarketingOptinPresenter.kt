/*
 * Extends TinderPresenterBase with view attachment and a proceed step that either shows the loaded
 * content or reports that there is none.
 */
package marketing.optin

import app.loading.LoadingIndicatorController
import nz.co.obretor.ondemand.common.analytics.SegmentHelper
import nz.co.obretor.ondemand.common.model.PageType
import nz.co.obretor.ondemand.play.ui.userprofiles.tinder.TinderPresenterBase

class MarketingOptinPresenter: TinderPresenterBase() {

    lateinit var segmentHelper: SegmentHelper

    fun attachView(view: MarketingOptinView) {

        // segmentHelper is created once, from the first attached view's context; reading it before
        // any attachView throws because it is lateinit.
        if (!this::segmentHelper.isInitialized) {
            segmentHelper = SegmentHelper(view.context, PageType.OnBoardingOptin)
        }

        // The cast throws unless the view is also a LoadingIndicatorController.
        loadingView = view as LoadingIndicatorController
    }

    /**
     * With links, a list copy and the failed flag go to showContent; with none, the indicator is
     * hidden and failed is ignored.
     */
    fun proceed(failed: Boolean) {
        if(contentLinks.isNotEmpty()) {
            showContent(contentLinks.toList(), failed)
        } else {
            loadingView?.hideLoadingIndicator()
            onNoContent()
        }
    }

}
