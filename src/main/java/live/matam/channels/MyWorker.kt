/*
 * Gates channel syncing on stored settings. doWork reads the settings rows, schedules a tagged
 * MyWorker2 run seven minutes out whenever both notification toggles are on, and then stops early
 * if the previous run was less than three minutes ago. Otherwise it stores the current time in
 * seconds as last_work_time and, when notifications are on and ChannelUtils allows network use for
 * the background setting, runs ChannelSyncJob on this thread. The remaining helpers decode Base64
 * text, clamp a Long to an Int, post a notification that reopens MainActivity on a given channel,
 * and fetch a URL's body as text.
 */
package live.matam.channels

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Base64
import android.util.Log

import androidx.work.Worker
import androidx.work.WorkerParameters

import androidx.core.app.NotificationCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import app.channels.ChannelDatabase
import app.channels.ChannelSyncJob
import app.channels.ConfigEntry

import kotlinx.coroutines.runBlocking

import util.ChannelUtils

import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

class MyWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

    /**
     * Each worker instance opens its own ChannelDatabase from the application context.
     */
    @JvmField
    val database = ChannelDatabase(applicationContext)

    override fun doWork(): Result {

        // Read settings from the database
        var backgroundSetting = "Wifi and Data"
        // These defaults apply when a settings row is missing. A value of the wrong type makes the
        // as Boolean casts throw, while the as? casts fall back to the default.
        var showNotifications = false
        var enableChannels = false
        var lastWorkTime = 0L
        for (data in database.getSettings()) {
            when (data.configName) {
                "enable_notifications" -> showNotifications = data.getTypedValue() as Boolean
                "enable_channels_notifications" -> enableChannels = data.getTypedValue() as Boolean
                "background_task_setting" -> backgroundSetting = data.getTypedValue() as? String ?: "Wifi and Data"
                "last_work_time" -> lastWorkTime = data.getTypedValue() as? Long ?: 0L
            }
        }

        val context = applicationContext
        // Computed before the throttle check but used only in the final sync condition.
        val isNetworkAvailable = ChannelUtils.isInternetTaskAllowed(context, backgroundSetting)
        // Schedule tasks if notifications are enabled
        val notificationsEnabled = showNotifications && enableChannels
        // This scheduling happens before the throttle check, so a MyWorker2 run is enqueued on
        // every doWork with both toggles on, including runs that return early below.
        if (notificationsEnabled) {
            val workManager = WorkManager.getInstance(context)
            // Start running the background tasks after 7 min
            val taskRequest: OneTimeWorkRequest.Builder = OneTimeWorkRequest.Builder(MyWorker2::class.java)
                .setInitialDelay(7L, TimeUnit.MINUTES)
            taskRequest.addTag("periodicWorker")
            workManager.enqueue(taskRequest.build())
            Log.d("MyWorker", "Scheduled tasks job in 7 minutes")
        }

        // Check if enough time has passed since the last work execution
        val currentDate = System.currentTimeMillis() / 1000
        val lastExecutionTime = lastWorkTime
        // Example: a last run at 1000 s and a current time of 1150 s give 150 < 180, so the worker
        // returns without saving or syncing. A missing row leaves 0, so the first run always
        // passes.
        if ((currentDate - lastExecutionTime) < 3 * 60) {
            return Result.success()
        }

        // Update the last work time in the database
        val data = ConfigEntry("last_work_time", "Long", currentDate)
        // Saved before the sync starts, so any run within the next three minutes is skipped even
        // if this sync throws.
        database.saveSettings(listOf(data))

        if (notificationsEnabled && isNetworkAvailable) {
            // Blocks this worker thread until ChannelSyncJob finishes.
            runBlocking {
                ChannelSyncJob(this@MyWorker)
            }
        }
        return Result.success()
    }

    // Function to decode a Base64 string to UTF-8
    fun decodeBase64(encoded: String): String {
        // Empty input returns an empty string without calling Base64.decode, which throws
        // IllegalArgumentException on malformed input.
        if (encoded.isEmpty()) return ""
        val decodedBytes = Base64.decode(encoded, Base64.DEFAULT)
        return String(decodedBytes, Charsets.UTF_8)
    }

    // Function to convert Long to Int safely
    fun toSafeInt(value: Long): Int {
        // Example: 42L gives 42, while 3000000000L is above Int.MAX_VALUE and yields 0 instead of
        // a wrapped value.
        return if (value in Int.MIN_VALUE..Int.MAX_VALUE) value.toInt() else 0
    }

    fun showNotification(
        notificationId: Int,
        channelId: Long,
        title: String,
        message: String
    ) {
        val context = applicationContext
        // Create notification channel for Android Oreo and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses the same ID and name as the channel MainActivity creates. The lookup below
            // creates it only when it does not exist yet, so an existing channel is left as it is.
            NotificationChannel(
                "default_channel",
                "Default Channel",
                NotificationManager.IMPORTANCE_DEFAULT,
            ).apply {
                description = "Default Channel for App Notifications"
            }
                .apply channel@{
                    (context.getSystemService("notification") as NotificationManager).apply {

                        // Only create the channel if it doesn't exist
                        if ((getNotificationChannel("default_channel")) == null
                        ) {
                            createNotificationChannel(
                                this@channel
                            )
                        }
                    }
                }
        }

        // Create intent for the notification
        val intent = Intent(context, MainActivity::class.java).apply {
            putExtra("CHANNEL_ID", channelId)  // Pass the CHANNEL_ID to MainActivity
        }

        // Create PendingIntent for notification
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            context,
            notificationId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Build the notification
        val notification = NotificationCompat.Builder(context, "default_channel")
            .apply {
                setContentTitle(title)
                setContentText(message)
                setSmallIcon(android.R.drawable.ic_dialog_info)
                setAutoCancel(true)
                // notificationId also serves as the PendingIntent request code, so each ID gets
                // its own intent. FLAG_UPDATE_CURRENT replaces the CHANNEL_ID extra when an ID is
                // reused, and MainActivity opens nav_channel when that extra is nonzero.
                setContentIntent(pendingIntent)
            }
            .build()

        // Show the notification
        val notificationManager = context.getSystemService("notification") as NotificationManager
        // Posting with an ID that is already shown replaces that notification instead of adding
        // another.
        notificationManager.notify(notificationId, notification)
        Log.d("MyWorker", "Notification is being triggered")
    }

    companion object {

        /**
         * Returns the whole response body as UTF-8 text for a 200 response, and null for any other
         * status or any exception, including malformed URLs and timeouts of 15 s to connect and 10
         * s to read. The finally block disconnects whether the call succeeds, returns null early
         * or fails.
         */
        @JvmStatic
        fun fetchJson(
            worker: MyWorker,
            urlString: String
        ): String? {
            var connection: HttpURLConnection? = null
            return try {
                val url = URL(urlString)
                connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                connection.connectTimeout = 15000
                connection.readTimeout = 10000

                // Check for successful response
                if (connection.responseCode != HttpURLConnection.HTTP_OK) return null

                // Read response
                connection.inputStream.bufferedReader(Charsets.UTF_8).use { reader ->
                    reader.readText()
                }
            } catch (e: Exception) {
                Log.e("MyWorker", "Error fetching JSON", e)
                null
            } finally {
                connection?.disconnect()
            }
        }
    }
}
