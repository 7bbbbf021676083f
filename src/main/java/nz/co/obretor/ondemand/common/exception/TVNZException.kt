package nz.co.obretor.ondemand.common.exception

import java.io.IOException

/**
 * Base of the app's own errors. It is an IOException so that the network interceptors can throw
 * it through OkHttp to the calling service; screens receive it over the event bus.
 */
open class TVNZException(message: String? = null, cause: Throwable? = null) : IOException(message, cause)
