/*
 * Records the device's network state for crash reports. logNetworkState returns early without the
 * network-state permission, then logs one line each for mobile, Wi-Fi and Ethernet to Crashlytics.
 * When a callback is given, it sends a request to a connectivity-check URL, and the result reaches
 * the callback through SnapshotNetworkStateCallback. Any exception is caught and logged, so the
 * method always returns normally.
 */
package app.util2

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import androidx.core.content.ContextCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.orhanobut.logger.Logger
import nz.co.obretor.ondemand.common.util.SnapshotNetworkStateCallback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object NetworkDiagnostics {

    private fun describeNetwork(cm: ConnectivityManager, type: Int): String {
        // A null NetworkInfo is logged as a line of its own rather than skipped, so each call
        // writes all three lines.
        val info = cm.getNetworkInfo(type)
        return if (info != null) {
            "network, type=${info.typeName}, subType=${info.subtypeName}, detailState=${info.detailedState}, connected=${info.isConnected}, available=${info.isAvailable}, roaming=${info.isRoaming}, failover=${info.isFailover}, reason=${info.reason}"
        } else {
            "network$type is null"
        }
    }

    fun logNetworkState(context: ContextWrapper, callback: ((Boolean)->Unit)?) {
        try {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED)
                return

            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            with(FirebaseCrashlytics.getInstance()) {
                log(describeNetwork(cm, ConnectivityManager.TYPE_MOBILE))
                log(describeNetwork(cm, ConnectivityManager.TYPE_WIFI))
                log(describeNetwork(cm, ConnectivityManager.TYPE_ETHERNET))

                // Without a callback, the check request is skipped; because with is inline, this
                // return leaves logNetworkState, not only the block.
                if (callback == null)
                    return

                val request: Request = Request.Builder()
                    .url("https://clients3.google.com/generate_204")
                    .build()
                // The call runs asynchronously through the Firebase performance wrapper, and the
                // Crashlytics instance is passed along with the callback.
                FirebasePerfOkHttpClient.enqueue(OkHttpClient().newCall(request), SnapshotNetworkStateCallback(this, callback))
            }
        } catch (err: Exception) {
            Logger.e(err, err.message ?: "")
        }
    }
}
