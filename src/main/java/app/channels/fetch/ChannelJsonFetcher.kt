/*
 * Does a blocking GET for the channel JSON, with appVersion as the v query value. It returns the
 * UTF-8 body, or null on any non-200 status or exception, and the connection is disconnected in
 * finally on every path. ChannelListLoader calls it on Dispatchers.IO.
 */
package app.channels.fetch

import java.net.HttpURLConnection
import java.net.URL

fun ChannelJsonFetcher(fragment: ChannelListScreen, appVersion: String): String? {
    val urlToFetch = "https://channels-api.example/?page=get-all-channels-json&d=ap&v=$appVersion"
    var connection: HttpURLConnection? = null

    return try {
        val url = URL(urlToFetch)
        connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        // Times are in milliseconds: 15 s to connect and 10 s between reads.
        connection.connectTimeout = 15000
        connection.readTimeout = 10000

        val responseCode = connection.responseCode
        if (responseCode == HttpURLConnection.HTTP_OK) {
            connection.inputStream.bufferedReader(Charsets.UTF_8).use {
                it.readText()
            }
        } else {
            null
        }
    } catch (e: Exception) {
        android.util.Log.e("ChannelFragment", "Error fetching JSON", e)
        null
    } finally {
        connection?.disconnect()
    }
}
