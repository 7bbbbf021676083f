/*
 * Data class holding the playhead position, the triggering event and an optional cause.
 */
package nz.co.obretor.ondemand.common.exception

data class PlaybackException(
        val playheadPosition: Int,
        val event: Any,
        val wrapped: Throwable? = null
) : TVNZException()
