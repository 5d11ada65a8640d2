/*
 * Sends the prebuilt JSON body as a POST on the caller's dispatcher and reads the reply only on
 * HTTP 200. It then switches to the main dispatcher and hands the reply, or null after an error
 * status or exception, to HelpResponseContinuation along with the fragment.
 */
package app.help

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import live.matam.channels.ui.help.HelpFragment
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset

/** Posts the feedback JSON and hands the server's reply (or null) to the main thread. */
class FeedbackSender(private val fragment: HelpFragment, private val url: String, private val jsonData: String) {
    suspend operator fun invoke() {
        val response: String? = run {
            var conn: HttpURLConnection? = null
            var result: String? = null
            try {
                conn = URL(url).openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.connectTimeout = 15000
                conn.readTimeout = 10000
                conn.doInput = true
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json")
                conn.setRequestProperty("Accept", "application/json")
                // The body is written and its stream closed before responseCode is read, which
                // sends the request and waits for the status.
                conn.outputStream.use { it.write(jsonData.toByteArray(Charset.forName("UTF-8"))) }
                if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                    result = conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                } else {
                    Log.e("HelpFragment", "Error response from server: ${conn.responseCode}")
                }
            } catch (e: Exception) {
                Log.e("HelpFragment", "Error sending POST request", e)
            } finally {
                conn?.disconnect()
            }
            result
        }
        // The main dispatcher is entered even when response is null, so the continuation also sees
        // failures.
        withContext(Dispatchers.Main) {
            HelpResponseContinuation(null, response, fragment).invokeSuspend(Unit)
        }
    }
}
