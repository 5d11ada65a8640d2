/*
 * A one-shot worker reads the two notification flags. Only when both are on does it schedule a
 * MyWorker request that repeats every 15 minutes and is tagged periodicWorker. It skips this when
 * a request with that tag is already enqueued or running. The tag is the only link to earlier
 * schedules, so the check keeps repeated runs from stacking duplicate periodic requests.
 */
package live.matam.channels

import android.content.Context
import android.util.Log
import androidx.work.ListenableWorker.Result
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.channels.ChannelDatabase
import java.util.concurrent.TimeUnit

class SetupNotificationsWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    val dbHelper = ChannelDatabase(applicationContext)

    override fun doWork(): Result {
        val settings = dbHelper.getSettings()

        var notificationsEnabled = false
        var allChannelsNotificationsEnabled = false

        // A missing entry leaves its flag false, which ends the work at the early return below. A
        // non-Boolean value makes the cast throw.
        for (setting in settings) {
            when (setting.configName) {
                "enable_notifications" -> notificationsEnabled =
                    setting.getTypedValue() as Boolean
                "enable_channels_notifications" -> allChannelsNotificationsEnabled =
                    setting.getTypedValue() as Boolean
            }
        }

        if (!notificationsEnabled || !allChannelsNotificationsEnabled) {
            return Result.success()
        }

        val workManager = WorkManager.getInstance(applicationContext)

        if (notificationsEnabled) {
            val workTag = "periodicWorker"
            // get() blocks this background thread until WorkManager answers the tag query.
            val currentWork = workManager.getWorkInfosByTag(workTag).get()

            // Skips enqueuing while a tagged instance is waiting for its next run or running.
            if (currentWork.any { it.state == WorkInfo.State.ENQUEUED || it.state == WorkInfo.State.RUNNING }) {
                return Result.success()
            }

            // 15 minutes is the shortest interval WorkManager accepts for periodic work.
            val periodicWorkRequest = PeriodicWorkRequestBuilder<MyWorker>(15, TimeUnit.MINUTES)
                .addTag(workTag)
                .build()

            WorkManager.getInstance(applicationContext).enqueue(periodicWorkRequest)
            Log.d("MainActivity", "Worker started!")
        } else {
            workManager.cancelAllWorkByTag("periodicWorker")
            Log.d("MainActivity", "Worker cancelled due to disableNotifications")
        }

        return Result.success()
    }
}
