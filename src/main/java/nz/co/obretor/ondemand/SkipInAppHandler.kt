package nz.co.obretor.ondemand

import com.iterable.iterableapi.IterableInAppHandler
import com.iterable.iterableapi.IterableInAppMessage

/**
 * An In App Handler implementation that tells Iterable In App messages to never show
 */
internal class SkipInAppHandler : IterableInAppHandler {
    /**
     * Every message gets SKIP, so Iterable never displays an in-app message.
     */
    override fun onNewInApp(message: IterableInAppMessage): IterableInAppHandler.InAppResponse {
        return IterableInAppHandler.InAppResponse.SKIP
    }

    companion object {

        /**
         * Exposes one shared, stateless instance as a plain static field.
         */
        @JvmField
        val instance = SkipInAppHandler()
    }

}
