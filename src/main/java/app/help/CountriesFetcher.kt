/*
 * Performs a blocking GET for the countries JSON, passing the given version string as the v query
 * parameter, and returns the body text or null. CountriesLoader calls it inside the IO dispatcher
 * because the connection calls block.
 */
package app.help

import android.util.Log
import live.matam.channels.ui.help.HelpFragment
import java.net.HttpURLConnection
import java.net.URL

/** Downloads the countries list as raw JSON; returns null on any failure. */
class CountriesFetcher(private val fragment: HelpFragment, private val version: String) {
    suspend operator fun invoke(): String? {
        val url = "https://api.example/?page=countries-json&l=ar&d=ap&v=$version"
        var response: String? = null
        var conn: HttpURLConnection? = null
        try {
            conn = URL(url).openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = 15000
            conn.readTimeout = 10000
            // Any status other than 200 leaves response null, just like a thrown exception.
            if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                response = conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            }
        } catch (e: Exception) {
            Log.e("AboutFragment", "Error fetching JSON", e)
        } finally {
            conn?.disconnect()
        }
        return response
    }
}
