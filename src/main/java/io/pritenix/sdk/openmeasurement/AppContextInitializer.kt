/*
 * Runs as an androidx.startup initializer with no dependencies, initializing OpenMeasurementSdk
 * with the given context and returning that context unchanged.
 */
package io.pritenix.sdk.openmeasurement

import android.content.Context
import androidx.startup.Initializer
import omsdk.OpenMeasurementSdk

class AppContextInitializer : Initializer<Context> {
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf()
    }

    override fun create(context: Context): Context {
        OpenMeasurementSdk.initialize(context)
        return context
    }
}
