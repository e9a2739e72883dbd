package app.network

import java.net.URI

/**
 * One setting for every rates base URL: the system property "rates.server" (for example
 * "http://127.0.0.1:8123/") replaces the scheme and host of the default and keeps its path.
 * Without the property the default is used unchanged.
 */
object RateHost {

    fun url(default: String): String {
        val server = System.getProperty("rates.server")
        if (server.isNullOrEmpty()) return default
        val path = URI(default).rawPath.orEmpty().ifEmpty { "/" }
        return server.trimEnd('/') + path
    }
}
