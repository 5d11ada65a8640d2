/*
 * Fetches the channel JSON on the IO dispatcher and collects each "ci" that is enabled in
 * worker.dbHelper and has no stored notification for its "ei". It passes them to ChannelNotifyJob
 * as one comma-separated string. The database is only read here, and a null fetch ends the job
 * without doing anything.
 */
package app.channels

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import live.matam.channels.MyWorker2
import live.matam.channels.R
import org.json.JSONObject

suspend fun ChannelIdsJob(worker: MyWorker2) {
    val appVersion = worker.applicationContext.getString(R.string.jsonUrl)

    val jsonContent = withContext(Dispatchers.IO) {
        LiveChannelsFetchWorker2(worker, appVersion, null).invokeSuspend(Unit) as String?
    }

    jsonContent?.let {
        val database = worker.dbHelper
        val notifyChannelIds = mutableListOf<Long>()

        try {
            val jsonObject = JSONObject(it)
            val channelsArray = jsonObject.getJSONArray("channels")

            for (i in 0 until channelsArray.length()) {
                val channelObject = channelsArray.getJSONObject(i)

                val ci = channelObject.getLong("ci")
                val ei = channelObject.getLong("ei")

                // An entry with a zero in either field is never collected.
                if (ci == 0L || ei == 0L) continue

                if(database.isNotifyEnabled(ci)) {
                    val notificationExists = database.hasNotification(ci, ei)
                    if (!notificationExists) {
                        notifyChannelIds.add(ci)
                    }
                }
            }

            if (notifyChannelIds.isNotEmpty()) {
                // For collected values 12 and 40 this gives "12,40".
                val channelIds = notifyChannelIds.joinToString(",") { it.toString() }
                // Awaited, so the worker's run lasts until ChannelNotifyJob is done.
                ChannelNotifyJob(worker, channelIds)
            }

        } catch (e: Exception) {
            // A missing key or wrong type ends the loop, so nothing reaches ChannelNotifyJob;
            // anything ChannelNotifyJob throws outside its own try also lands here.
            Log.e("MyWorker", "Error parsing JSON", e)
        }
    }
}
