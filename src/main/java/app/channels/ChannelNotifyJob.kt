/*
 * Fetches full details for a comma-separated list of "ci" values and builds a label from the
 * decoded fields. For each entry still enabled and not yet notified, it stores a notification row
 * and shows a notification under that row's generated id. A random UUID token is written with each
 * row so the id can be read back by that token.
 */
package app.channels

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import live.matam.channels.MyWorker2
import live.matam.channels.R
import org.json.JSONObject
import java.util.UUID

suspend fun ChannelNotifyJob(worker: MyWorker2, channelIds: String) {
    val appVersion = worker.applicationContext.getString(R.string.jsonUrl)

    val jsonContent = withContext(Dispatchers.IO) {
        FilteredChannelsFetchWorker2(worker, channelIds, appVersion, null).invokeSuspend(Unit) as String?
    }

    jsonContent?.let {
        val database = worker.dbHelper

        try {
            val jsonObject = JSONObject(it)
            val channelsArray = jsonObject.getJSONArray("channels")

            for (i in 0 until channelsArray.length()) {
                val channelObject = channelsArray.getJSONObject(i)

                val ci = channelObject.getLong("ci")
                val ei = channelObject.getLong("ei")
                // getString throws on a missing key, which ends the whole loop through the catch
                // below.
                val ct = worker.decodeBase64(channelObject.getString("ct"))
                val cy = worker.decodeBase64(channelObject.getString("cy"))
                val co = worker.decodeBase64(channelObject.getString("co"))
                val et = worker.decodeBase64(channelObject.getString("et"))

                val channelLabel = StringBuilder()

                channelLabel.append(ct)
                // With ct "News", co "A" and cy "B" the label is "News - A / B"; with only co set
                // it is "News - A"; with neither it is just "News".
                if (co.isNotEmpty() && cy.isNotEmpty()) {
                    channelLabel.append(" - ${co} / ${cy}")
                } else if (co.isNotEmpty()) {
                    channelLabel.append(" - ${co}")
                } else if (cy.isNotEmpty()) {
                    channelLabel.append(" - ${cy}")
                }

                if (ci == 0L || ei == 0L) continue

                // The enable flag and the stored pair are checked again here, because this runs
                // after a second network call.
                if(database.isNotifyEnabled(ci)) {
                    val notificationExists = database.hasNotification(ci, ei)
                    if (!notificationExists) {
                        val notificationToken = UUID.randomUUID().toString()
                        worker.dbHelper.insertNotification(ci, ei, notificationToken)
                        val notificationId = database.getNotificationIdByToken(notificationToken)

                        if(notificationId != null) {
                            if(worker.toIntSafe(notificationId) != 0) {
                                worker.showNotification(worker.toIntSafe(notificationId), ci, channelLabel.toString(), et)
                            } else {
                                // An id of 0 cannot be used: clear the table, reset its sequence and insert once more
                                val db = database.writableDatabase
                                // Every stored notification row is removed, so earlier (ci, ei)
                                // pairs are no longer found in the table.
                                db.execSQL("DELETE FROM notifications")
                                // Dropping the sequence row makes the next AUTOINCREMENT key start
                                // again from 1.
                                db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'notifications'")
                                worker.dbHelper.insertNotification(ci, ei, notificationToken)

                                val retriedId = database.getNotificationIdByToken(notificationToken)
                                // If the retry still yields null or 0, the row stays stored and no
                                // notification is shown.
                                if(retriedId != null && worker.toIntSafe(retriedId) != 0) {
                                    worker.showNotification(worker.toIntSafe(retriedId), ci, channelLabel.toString(), et)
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
