package livetv

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens a channel's Facebook page, the call to action under its programme detail. */
object FacebookHandler {
    fun handleCTAClick(context: Context, link: String?) {
        if (link.isNullOrBlank()) return
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
