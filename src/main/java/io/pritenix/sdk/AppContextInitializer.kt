package io.pritenix.sdk

import android.content.Context
import androidx.startup.Initializer
import appcontext.AppContextHolder

/**
 * AppContextInitializer is an initializer class that implements the `Initializer` interface.
 * It is responsible for setting up the application context by retrieving the application's context and storing it in the `AppContextHolder`.
 */
internal class AppContextInitializer : Initializer<Context> {
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }

    /**
     * This method is called by the system to initialize the application context.
     * It retrieves the application's context and stores it in the `AppContextHolder`.
     *
     * @param context The context provided by the system.
     * @return The application's context provided by the `AppContextHolder`.
     */
    override fun create(context: Context): Context {
        val appContext = context.applicationContext
        AppContextHolder.setup(appContext)
        return AppContextHolder.get()
    }
}
