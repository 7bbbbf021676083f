package app.util2

import com.orhanobut.logger.Logger
import com.squareup.picasso.Callback

/**
 * Picasso's callback for [loadImage]: logs whether [requestUrl] (the image's [sourceUrl] with the host and width
 * added) loaded, and hands the outcome on to [callback] when there is one.
 */
class ContentIoService(private val requestUrl: String, private val callback: Callback?, private val sourceUrl: String?) : Callback {
    override fun onSuccess() {
        Logger.d("Load $requestUrl succeed")
        callback?.onSuccess()
    }

    override fun onError(e: Exception) {
        Logger.e(e, "Load $requestUrl ($sourceUrl) failed.")
        callback?.onError(e)
    }
}
