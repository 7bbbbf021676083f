package nz.co.obretor.ondemand.support.deeplink

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.iterable.iterableapi.IterableActionContext

/**
 * Routes a link from a message into the app: the link is opened by the app's own screen that
 * handles it, if there is one.
 */
object DeepLinkRouter {

    /**
     * @return true when a screen of this app took the link, false to leave it to the caller.
     */
    @JvmStatic
    fun handle(uri: Uri, actionContext: IterableActionContext, appContext: Context): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, uri)
            .setPackage(appContext.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(appContext.packageManager) == null) {
            return false
        }
        appContext.startActivity(intent)
        return true
    }
}
