/*
 * Holds a shared insertion-ordered registry map keyed by Any, two single-method callback
 * interfaces and a fixed-message exception.
 */
package nz.co.obretor.ondemand.support.bccplayer.util

import java.util.LinkedHashMap

object VideoDisplayManagerUtils {
	@JvmField
	val displayRegistry = LinkedHashMap<Any, Any>()

	interface DisplayCallback {
		fun onDisplaysChanged()
	}

	interface Callback2 {
		fun run()
	}

	class HdmiOutDebugException : Exception("HDMI Out Dialog Debug")
}
