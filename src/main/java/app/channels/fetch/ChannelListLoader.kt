/*
 * Fetches the channel JSON off the main thread, then handles each entry: it inserts a database row
 * when its "ci" is not yet stored, or rewrites the row when a tracked field changed. At the end it
 * reads the rows for channelId from the database and hands them to the adapter. Every comparison
 * is made against one snapshot taken by getAllChannels before the loop, so rows written during
 * this pass are not seen by later entries.
 */
package app.channels.fetch

import android.util.Log
import app.channels.Channel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import live.matam.channels.R
import org.json.JSONObject

/**
 * Writes fetched channels into the database, then shows the stored channels for channelId. If the
 * fetch returns null, the adapter is not touched.
 */
suspend fun ChannelListLoader(fragment: ChannelListScreen, channelId: Long) {
    val appVersion = fragment.getString(R.string.jsonUrl)

    val jsonContent = withContext(Dispatchers.IO) {
        ChannelJsonFetcher(fragment, appVersion)
    }

    jsonContent?.let {
        val database = fragment.dbHelper
        // A "ci" that appears twice in the array finds no row in this snapshot both times, so
        // insertChannel is called for each occurrence.
        val dbChannels = database.getAllChannels()
        val jsonChannels = ArrayList<Channel>()

        try {
            val jsonObject = JSONObject(it)
            val channelsArray = jsonObject.getJSONArray("channels")

            for (i in 0 until channelsArray.length()) {
                val channelObject = channelsArray.getJSONObject(i)

                val ci = channelObject.getLong("ci")
                // A missing key or wrong type throws here or on the following lines, which ends
                // the loop; rows already written stay in the database.
                val cn = channelObject.getString("cn").toString()
                val ct = fragment.decodeBase64(channelObject.getString("ct"))
                val cy = fragment.decodeBase64(channelObject.getString("cy"))
                val co = fragment.decodeBase64(channelObject.getString("co"))
                val lo = fragment.decodeBase64(channelObject.getString("lo"))
                val ig = fragment.decodeBase64(channelObject.getString("ig"))
                val tw = fragment.decodeBase64(channelObject.getString("tw"))
                val wb = fragment.decodeBase64(channelObject.getString("wb"))
                val yt = fragment.decodeBase64(channelObject.getString("yt"))
                val yl = fragment.decodeBase64(channelObject.getString("yl"))

                val ei = channelObject.getLong("ei")
                val et = fragment.decodeBase64( channelObject.getString("et"))
                val ls = channelObject.getInt("ls")
                val eu = channelObject.getInt("eu")
                val cu = channelObject.getInt("cu")

                // A Long's string form is never empty, so only an empty cn skips the database
                // write; the Channel is still appended below.
                if (ci.toString().isNotEmpty() && cn.isNotEmpty()) {
                    val existingChannel = dbChannels.firstOrNull { it.id == ci }

                    // Only eventId, eventLastUpdate, channelLastUpdate and liveStatus are
                    // compared, so a change in text fields such as ct alone causes no update; for
                    // a stored eu of 5 and a fetched eu of 6, updateChannel runs.
                    if (existingChannel == null) {
                        database.insertChannel(
                            ci,
                            cn,
                            ct,
                            cy,
                            co,
                            lo,
                            ig,
                            tw,
                            wb,
                            yt,
                            yl,
                            ei,
                            et,
                            ls,
                            eu,
                            cu,
                        )
                    } else if (existingChannel.eventId != ei || existingChannel.eventLastUpdate != eu || existingChannel.channelLastUpdate != cu || existingChannel.liveStatus != ls) {
                        database.updateChannel(
                            ci,
                            cn,
                            ct,
                            cy,
                            co,
                            lo,
                            ig,
                            tw,
                            wb,
                            yt,
                            yl,
                            ei,
                            et,
                            ls,
                            eu,
                            cu,
                        )
                    }
                }

                jsonChannels.add(
                    Channel(
                        ci,
                        cn,
                        ct,
                        cy,
                        co,
                        lo,
                        ig,
                        tw,
                        wb,
                        yt,
                        yl,
                        ei,
                        et,
                        ls,
                        eu,
                        cu,
                        1,
                    )
                )
            }

        } catch (e: Exception) {
            Log.e("ChannelFragment", "Error parsing JSON", e)
        }

        // This read comes after the catch, so the adapter is still refreshed when parsing stopped
        // partway, and it shows what the database holds rather than the parsed list.
        val channels = database.getChannelsById(channelId)

        fragment.adapter.setItems(channels)
    }
}
