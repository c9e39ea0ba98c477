package com.eltenix.analytics.internal.network

import com.eltenix.analytics.internal.logger.Logger
import java.net.HttpURLConnection
import java.net.URL

/**
 * One HTTP POST to the analytics server. Its address is a setting: the system property
 * [SERVER_URL_PROPERTY]; with none set nothing is sent.
 */
internal class Network {

    /**
     * The answer's body, or null when the server could not be reached or refused the request.
     */
    fun post(path: String, body: ByteArray): ByteArray? {
        val server = System.getProperty(SERVER_URL_PROPERTY) ?: return null.also {
            Logger.error("No analytics server address is set ($SERVER_URL_PROPERTY)")
        }
        return try {
            val connection = URL(server.trimEnd('/') + path).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.connectTimeout = TIMEOUT_MILLIS
                connection.readTimeout = TIMEOUT_MILLIS
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body) }
                if (connection.responseCode == HttpURLConnection.HTTP_OK) connection.inputStream.use { it.readBytes() } else null
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            Logger.error("Request $path failed", e)
            null
        }
    }

    companion object {
        const val SERVER_URL_PROPERTY = "eltenix.analytics.server"
        private const val TIMEOUT_MILLIS = 10_000
    }
}
