package omsdk

import android.content.Context

/**
 * Stand-in for the ad SDK's Open Measurement entry (the OM SDK is not served): initializing it
 * only records the application context; no measurement runs.
 */
object OpenMeasurementSdk {
    var context: Context? = null
        private set

    fun initialize(context: Context) {
        this.context = context.applicationContext ?: context
    }
}
