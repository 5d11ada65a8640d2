/*
 * Makes a blocking HTTP GET to the update endpoint, passing appVersion as a query parameter. It
 * returns the whole body as UTF-8 text, or null on a non-200 status or any exception. The
 * connection is disconnected in finally on every path.
 */
package app.channels

import android.util.Log
import live.matam.channels.MainActivity
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class UpdateJsonFetcher(
    private val activity: MainActivity,
    private val appVersion: String,
) {
    suspend operator fun invoke(): String? {
        val endpointUrl = "https://updates.example/?page=app-update-json&d=ap&v=$appVersion"
        var connection: HttpURLConnection? = null

        val jsonResponse = try {
            connection = URL(endpointUrl).openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            // Times are in milliseconds: 15 s to connect and 10 s per read. A timeout throws and
            // the method returns null.
            connection.connectTimeout = 15000
            connection.readTimeout = 10000
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                val inputStream = connection.inputStream
                BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8), 8192).use { reader ->
                    reader.readText()
                }
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e("MainActivity", "Error fetching JSON", e)
            null
        } finally {
            connection?.disconnect()
        }

        return jsonResponse
    }
}
