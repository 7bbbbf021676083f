// Stand-in for the vstb7 SDK's ad overlay scope (the SDK runtime is not here): a view laid over the video
// during ads and what it is for, as ad SDKs (IMA) want to be told.
package overlay

import android.view.View

data class AdOverlayUIScope(val view: View, val purpose: Purpose, val reason: String? = null) {
    enum class Purpose { VIDEO_CONTROLS, CLOSE_AD, NOT_VISIBLE, OTHER }
}
