/*
 * An app error carried as a TVNZException that always takes a message.
 */
package nz.co.obretor.ondemand.common.exception

class InvalidProfileException(message: String) : TVNZException(message)
