package nz.co.obretor.ondemand.support.ads

import nz.co.obretor.ondemand.common.exception.TVNZException

/**
 * Thrown when an attempt to load an ad has failed.
 */
class AdLoadingException(message: String) : TVNZException(message)
