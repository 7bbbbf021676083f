/*
 * Application subclass that sets up the Iterable SDK once at startup, after the base class has run
 * its own onCreate. Every in-app message is skipped, the SDK does not register for push on its
 * own, and links opened from Iterable messages go to DeepLinkRouter.
 */
package nz.co.obretor.ondemand

import android.net.Uri
import android.util.Log
import com.iterable.iterableapi.IterableActionContext
import com.iterable.iterableapi.IterableApi
import com.iterable.iterableapi.IterableConfig
import com.iterable.iterableapi.IterableUrlHandler
import nz.co.obretor.ondemand.support.deeplink.DeepLinkRouter
import nz.co.obretor.ondemand.util.StringDecryptor

class OnDemandMobileApp : OnDemandApp() {
    override fun onCreate() {
        super.onCreate()
        IterableApi.initialize(this, StringDecryptor.instance.decrypt("CwwEB1MFBFkcXgAHBU9VVgVUHQUCCVodAgpaUQBRVVU="), IterableConfig.Builder()
                .setPushIntegrationName("android")
                .setAutoPushRegistration(false)
                .setInAppHandler(SkipInAppHandler.instance)
                .setUrlHandler(object : IterableUrlHandler {
                    override fun handleIterableURL(uri: Uri, context: IterableActionContext): Boolean {
                        // The router's result tells Iterable whether the link was handled.
                        return DeepLinkRouter.handle(uri, context, applicationContext)
                    }
                })
                .setLogLevel(Log.VERBOSE)
                .build())
    }
}
