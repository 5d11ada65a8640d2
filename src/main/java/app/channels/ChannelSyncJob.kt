/*
 * Runs the same collection pass as ChannelIdsJob, but for MyWorker. It fetches the channel JSON
 * through LiveChannelsFetch and gathers from worker.database each enabled "ci" that lacks a stored
 * notification for its "ei". It then runs ChannelSyncTask with those values joined by commas.
 * Nothing is written here, and a null fetch ends the job.
 */
package app.channels

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import live.matam.channels.MyWorker
import live.matam.channels.R
import org.json.JSONObject

suspend fun ChannelSyncJob(worker: MyWorker) {
    val appVersion = worker.applicationContext.getString(R.string.jsonUrl)

    val jsonContent = withContext(Dispatchers.IO) {
        LiveChannelsFetch(worker, appVersion, null).invokeSuspend(Unit) as String?
    }

    jsonContent?.let {
        val database = worker.database
        val notifyChannelIds = mutableListOf<Long>()

        try {
            val jsonObject = JSONObject(it)
            val channelsArray = jsonObject.getJSONArray("channels")

            for (i in 0 until channelsArray.length()) {
                val channelObject = channelsArray.getJSONObject(i)

                val ci = channelObject.getLong("ci")
                val ei = channelObject.getLong("ei")

                // A zero in either field skips the entry.
                if (ci == 0L || ei == 0L) continue

                if(database.isNotifyEnabled(ci)) {
                    val notificationExists = database.hasNotification(ci, ei)
                    if (!notificationExists) {
                        notifyChannelIds.add(ci)
                    }
                }
            }

            if (notifyChannelIds.isNotEmpty()) {
                // For 12 and 40 this yields "12,40".
                val channelIds = notifyChannelIds.joinToString(",") { it.toString() }
                // Awaited, so the worker's run lasts until the task is done.
                ChannelSyncTask(worker, channelIds).invoke()
            }

        } catch (e: Exception) {
            // A parse failure drops the whole list, so ChannelSyncTask is not run.
            Log.e("MyWorker", "Error parsing JSON", e)
        }
    }
}
