/*
 * A background worker reads the notification and network settings from the channel database. When
 * both notification flags are on and the network setting permits, it calls ChannelIdsJob inside
 * runBlocking, at most once every three minutes, and then reports success. The stored
 * last_work_time is the only state carried between runs. It is written before the job is started.
 * Helpers fetch a URL body over HTTP, decode Base64 text, narrow a Long to Int and post a
 * notification that opens MainActivity with a channel id.
 */
package live.matam.channels

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Base64
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.channels.ChannelDatabase
import app.channels.ChannelIdsJob
import app.channels.ConfigEntry
import android.app.NotificationChannel
import kotlinx.coroutines.runBlocking
import util.ChannelUtils
import java.net.HttpURLConnection
import java.net.URL

class MyWorker2(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    val dbHelper = ChannelDatabase(applicationContext)

    companion object {
        @JvmStatic
        fun MyWorker2.fetchJson(url: String): String? {
            var connection: HttpURLConnection? = null
            return try {
                val urlConnection = URL(url).openConnection() as HttpURLConnection
                // Assigned only after openConnection succeeds, so finally has nothing to
                // disconnect when the URL is malformed.
                connection = urlConnection
                urlConnection.requestMethod = "GET"
                connection.connectTimeout = 15000
                connection.readTimeout = 10000

                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    connection.inputStream.bufferedReader().use { it.readText() }
                } else null
            } catch (e: Exception) {
                Log.e("MyWorker", "Error fetching JSON", e)
                null
            } finally {
                connection?.disconnect()
            }
        }
    }

    override fun doWork(): Result {
        val settings = dbHelper.getSettings()

        var notificationsEnabled = false
        var allChannelsNotificationsEnabled = false
        var backgroundTaskSetting = "Wifi and Data"
        var lastWorkTime = 0L

        // Entries are matched by name, and if a name repeats, the last one wins. The two flags use
        // a hard cast, so a stored value that is not a Boolean makes doWork throw. The other two
        // settings fall back to their defaults.
        for (setting in settings) {
            when (setting.configName) {
                "enable_notifications" -> notificationsEnabled =
                    setting.getTypedValue() as Boolean
                "enable_channels_notifications" -> allChannelsNotificationsEnabled =
                    setting.getTypedValue() as Boolean
                "background_task_setting" -> backgroundTaskSetting =
                    setting.getTypedValue() as? String ?: "Wifi and Data"
                "last_work_time" -> lastWorkTime = setting.getTypedValue() as? Long ?: 0L
            }
        }

        val internetTaskAllowed = ChannelUtils.isInternetTaskAllowed(applicationContext, backgroundTaskSetting)

        val allNotificationsEnabled = notificationsEnabled && allChannelsNotificationsEnabled
        // Seconds, the same unit that is saved as last_work_time.
        val now = System.currentTimeMillis() / 1000

        // Proceeds only when at least 180 seconds have passed. With lastWorkTime 1000, now 1150
        // skips and now 1180 proceeds. A missing entry (0) always proceeds. Both branches report
        // success, so a skipped run is not retried.
        return if (now - lastWorkTime >= 3 * 60) {
            // Stamped before the job, so the three-minute gap counts from this attempt even when
            // the job is not started.
            dbHelper.saveSettings(listOf(ConfigEntry("last_work_time", "Long", now)))

            if (allNotificationsEnabled && internetTaskAllowed) {
                // Blocks this worker thread until ChannelIdsJob completes.
                runBlocking {
                    ChannelIdsJob(this@MyWorker2)
                }
            }

            Result.success()
        } else {
            Result.success()
        }
    }

    fun decodeBase64(encodedValue: String): String {
        // Empty input returns empty without decoding. Malformed Base64 makes Base64.decode throw.
        if (encodedValue.isEmpty()) return ""
        return String(Base64.decode(encodedValue, Base64.DEFAULT), Charsets.UTF_8)
    }

    fun toIntSafe(value: Long): Int {
        // Values outside the Int range map to 0 instead of wrapping: 42L gives 42, and
        // 3_000_000_000L gives 0.
        return if (value in Int.MIN_VALUE.toLong()..Int.MAX_VALUE.toLong()) {
            value.toInt()
        } else {
            0
        }
    }

    fun showNotification(notificationId: Int, channelId: Long, channelName: String, category: String) {
        val context = applicationContext

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("default_channel", "Default Channel", NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = "Default Channel for App Notifications"
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Only registers the channel if the manager does not already hold one.
            if (notificationManager.getNotificationChannel("default_channel") == null) {
                notificationManager.createNotificationChannel(channel)
            }
        }

        val notificationIntent = Intent(context, MainActivity::class.java).apply {
            putExtra("CHANNEL_ID", channelId)
        }

        // Using notificationId as the request code keeps one PendingIntent per id.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one, so the latest channelId is
        // delivered.
        val pendingIntent = PendingIntent.getActivity(
            context,
            notificationId,
            notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(context, "default_channel").apply {
            setContentTitle(channelName)
            setContentText(category)
            setSmallIcon(android.R.drawable.ic_dialog_info)
            setAutoCancel(true)
            setContentIntent(pendingIntent)
        }

        val notification = builder.build()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posting with an id that is already shown replaces that notification.
        notificationManager.notify(notificationId, notification)

        Log.d("MyWorker", "Notification is being triggered")
    }
}
