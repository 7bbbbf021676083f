/*
 * An app error carried as a TVNZException; its message may be left out.
 */
package nz.co.obretor.ondemand.common.exception

class GeoLockException(message: String? = null) : TVNZException(message)
