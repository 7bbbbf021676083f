package nz.co.obretor.ondemand.common

/**
 * Jwt info
 */
data class JwtInfo(val aat: String, val aft: String, val aatExpiresIn: Long)
