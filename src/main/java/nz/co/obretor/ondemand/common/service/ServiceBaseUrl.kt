package nz.co.obretor.ondemand.common.service

/**
 * Where the REST services are reached: each broker's own URL, or, when the system property
 * "ondemand.api.baseUrl" is set (e.g. "http://127.0.0.1:43123/" for the stand-in server in
 * stubs/standin/server), that URL for every service. Read once, when a broker is first built.
 */
object ServiceBaseUrl {
    const val PROPERTY = "ondemand.api.baseUrl"

    @JvmStatic
    fun of(defaultUrl: String): String = System.getProperty(PROPERTY)?.takeIf { it.isNotBlank() } ?: defaultUrl
}
