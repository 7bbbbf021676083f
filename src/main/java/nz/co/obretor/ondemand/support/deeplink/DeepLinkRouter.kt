package nz.co.obretor.ondemand.support.deeplink

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.iterable.iterableapi.IterableActionContext
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.deeplink.DeepLinkParseActivity

/**
 * Routes a link from an Iterable message or push into the app: DeepLinkParseActivity opens it on
 * its screen.
 */
object DeepLinkRouter {

    /**
     * @return true: Iterable leaves every link to the app.
     */
    @JvmStatic
    fun handle(uri: Uri, iterableActionContext: IterableActionContext, appContext: Context): Boolean {
        appContext.let { applicationContext ->
            val intent = DeepLinkParseActivity.createIntent(
                OnDemandApp.instance.baseContext,
                uri.toString().replace("itbl://", "")
            )
            if (intent != null) {
                // NEW_TASK is required because the activity is started from the application
                // context rather than an Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("opened_from_notf", true)
                applicationContext.startActivity(intent)
            }
        }
        // The URL is always reported as handled, even when no intent was built.
        return true
    }
}
