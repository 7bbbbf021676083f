/*
 * Turns an OkHttp reachability request into a Boolean callback. Failures and non-success replies
 * are recorded to Crashlytics, and each outcome is handed to callback inside post.
 */
package nz.co.obretor.ondemand.common.util

import com.welveza.core4.util.post
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.orhanobut.logger.Logger
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class SnapshotNetworkStateCallback(private val crashlytics: FirebaseCrashlytics, private val callback: (Boolean) -> Unit): Callback {
    override fun onFailure(call: Call, e: IOException) {
        post {
            Logger.e(e, "onFailure: " + e.message)
            crashlytics.log("Can't ping google")
            crashlytics.recordException(e)

            callback(false)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // Closing at once frees the connection, and isSuccessful reads only the status code, so it
        // still works after close.
        response.close()
        post {
            if(!response.isSuccessful) {
                val exception = Exception("Can't ping google")
                crashlytics.recordException(exception)
            }
            callback(response.isSuccessful)
        }
    }
}
