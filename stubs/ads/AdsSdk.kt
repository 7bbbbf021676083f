// Stand-in for the vstb7 SDK's ad SDK entry point (the SDK runtime and Google's IMA SDK are not here): it keeps
// the application that ad players are created for; initializing twice keeps the first.
package ads

import android.app.Application

object AdsSdk {
    @Volatile var application: Application? = null
        private set

    fun initialize(application: Application) {
        if (this.application == null) this.application = application
    }
}
