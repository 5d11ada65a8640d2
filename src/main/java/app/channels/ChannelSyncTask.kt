/*
 * Fetches channel data for channelIds on the IO dispatcher, then walks the returned "channels"
 * array. For each entry whose channel has notifications on and whose event is new, it records a
 * notification row and shows a notification through the worker. Each row is inserted under a
 * random UUID token and its id is read back by that token for use as the notification id. When
 * toSafeInt turns that id into zero, the table is reset and the insert is tried once more. An
 * exception anywhere in the loop stops all remaining entries and is only logged.
 */
package app.channels

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import live.matam.channels.MyWorker
import live.matam.channels.R
import org.json.JSONObject
import java.util.UUID

class ChannelSyncTask(
    private val worker: MyWorker,
    private val channelIds: String,
) {
    suspend operator fun invoke() {
        val appVersion = worker.applicationContext.getString(R.string.app_version)

        val jsonResponse = withContext(Dispatchers.IO) {
            FilteredChannelsFetch(worker, channelIds, appVersion, null).invokeSuspend(Unit) as String?
        }

        // A null response skips all processing and shows nothing.
        if (jsonResponse != null) {
            val db = worker.database
            try {
                val jsonObject =
                    JSONObject(jsonResponse)
                val jsonArray = jsonObject.getJSONArray("channels")

                for (i in 0 until jsonArray.length()) {
                    val channel = jsonArray.getJSONObject(i)

                    // getLong and getString throw on a missing key, which goes to the catch below
                    // and skips every later entry.
                    val channelId = channel.getLong("ci")
                    val eventId = channel.getLong("ei")

                    val channelTitle =
                        worker.decodeBase64(channel.getString("ct"))
                    val city =
                        worker.decodeBase64(channel.getString("cy"))
                    val country =
                        worker.decodeBase64(channel.getString("co"))

                    val notificationTitle =
                        worker.decodeBase64(channel.getString("et"))

                    // Uses the same label rule as ChannelAdapter: title "A", country "B" and city
                    // "C" give "A - B / C".
                    val channelLabel = buildString {
                        append(channelTitle)
                        when {
                            country.isNotEmpty() && city.isNotEmpty() -> {
                                append(" - $country / $city")
                            }
                            country.isNotEmpty() -> append(" - $country")
                            city.isNotEmpty() -> append(" - $city")
                        }
                    }

                    // Entries with a zero channel or event id are ignored. hasNotification stops
                    // an event that is already recorded from being shown again.
                    if (channelId != 0L &&
                        eventId != 0L &&
                        db.isNotifyEnabled(channelId) &&
                        !db.hasNotification(channelId, eventId)
                    ) {
                        // The token lets this exact row be found after the insert without needing
                        // an id back from insertNotification.
                        val token = UUID.randomUUID().toString()

                        worker.database.insertNotification(channelId, eventId, token)

                        val notificationId = db.getNotificationIdByToken(token)

                        if (notificationId != null) {
                            if (worker.toSafeInt(notificationId) != 0) {
                                worker.showNotification(worker.toSafeInt(notificationId), channelId, channelLabel, notificationTitle)
                            } else {
                                // The id is unusable: clear the notifications table and its sequence, then insert again.
                                val writableDb = db.writableDatabase
                                writableDb.execSQL("DELETE FROM notifications")
                                // Removing the notifications entry from SQLITE_SEQUENCE restarts
                                // AUTOINCREMENT numbering. This also deletes the rows that
                                // hasNotification checks for earlier events.
                                writableDb.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'notifications'")
                                worker.database.insertNotification(channelId, eventId, token)
                                val retriedId = db.getNotificationIdByToken(token)
                                // If the retried id is null or still gives zero, no notification
                                // is shown for this entry.
                                if (retriedId != null) {
                                    if (worker.toSafeInt(retriedId) != 0) {
                                        worker.showNotification(worker.toSafeInt(retriedId), channelId, channelLabel, notificationTitle)
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("MyWorker", "Error parsing JSON", e)
            }
        }
    }
}
