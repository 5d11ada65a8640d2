/*
 * Runs the notification workers directly with TestWorkerBuilder, with a Wi-Fi network and channels
 * 101 and 102 followed, and checks the notifications the shadow NotificationManager holds
 * afterwards. Settings such as last_work_time, background_task_setting and
 * enable_channels_notifications are written to ChannelDatabase before a run to decide whether a
 * worker acts at all. Work the workers enqueue is looked up in the test WorkManager under the
 * "periodicWorker" tag.
 */
package live.matam.channels

import android.app.Notification
import android.app.NotificationManager
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.testing.TestWorkerBuilder
import app.channels.ChannelDatabase
import app.channels.ConfigEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class WorkersTest {
    private val context = RuntimeEnvironment.getApplication()
    private val db = ChannelDatabase(context)
    /**
     * A getter, so each read returns the notifications posted up to that moment.
     */
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun setUp() {
        startApp()
        network(wifi = true, cellular = false)
        // the stub's live channels are 101 and 102; both are followed
        db.setNotify(1, 101)
        db.setNotify(1, 102)
    }

    /**
     * doWork runs on the calling thread, so its result and any notifications are in place when it
     * returns.
     */
    private fun <W : Worker> run(worker: Class<W>): ListenableWorker.Result =
        TestWorkerBuilder.from(context, worker, Executors.newSingleThreadExecutor()).build().doWork()

    private fun tagged() = WorkManager.getInstance(context).getWorkInfosByTag("periodicWorker").get()

    private fun Notification.title() = extras.getString(Notification.EXTRA_TITLE)
    private fun Notification.text() = extras.getString(Notification.EXTRA_TEXT)

    @Test
    fun setupWorkerEnqueuesThePeriodicWorkerOnlyWithBothSettingsOn() {
        // With channel notifications off, the setup worker enqueues nothing under the tag.
        db.saveSettings(listOf(ConfigEntry("enable_channels_notifications", "Boolean", false)))
        run(SetupNotificationsWorker::class.java)
        assertTrue(tagged().isEmpty())

        db.saveSettings(listOf(ConfigEntry("enable_channels_notifications", "Boolean", true)))
        assertEquals(ListenableWorker.Result.success(), run(SetupNotificationsWorker::class.java))
        // the periodic MyWorker, which (run at once by the test WorkManager) enqueued MyWorker2 with the same tag
        assertEquals(1, tagged().count { it.periodicityInfo != null })

        // run again while the periodic work waits for its next run: no second copy
        settle { tagged().none { it.state == WorkInfo.State.RUNNING } }
        // A second run of the setup worker still leaves exactly one periodic request.
        run(SetupNotificationsWorker::class.java)
        assertEquals(1, tagged().count { it.periodicityInfo != null })
    }

    @Test
    fun myWorkerNotifiesOncePerNewLiveEvent() {
        // the notifications are posted before the worker reports success
        assertEquals(ListenableWorker.Result.success(), run(MyWorker::class.java))
        // Each title joins name, country and city, each text is the event's title, and each of the
        // two followed live channels gets one.
        assertEquals(setOf("Al Jazeera - Qatar / Doha" to "Evening news", "Bahrain TV - Bahrain" to "Morning show"),
            notifications.map { it.title() to it.text() }.toSet())
        assertTrue(notifications.all { it.channelId == "default_channel" })
        // Tapping a notification opens MainActivity with CHANNEL_ID set to that channel, the extra
        // MainActivityTest uses to open a channel screen.
        val tap = shadowOf(notifications.first { it.title()!!.startsWith("Al") }.contentIntent).savedIntent
        assertEquals(101L, tap.getLongExtra("CHANNEL_ID", 0))
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        // MyWorker2 follows in 7 minutes
        assertTrue(tagged().any { it.state == WorkInfo.State.ENQUEUED })

        // the same events again: nothing new
        db.saveSettings(listOf(ConfigEntry("last_work_time", "Long", 0L)))
        // last_work_time is reset so this run passes the time check. The count staying at 2 then
        // shows that events already notified are skipped.
        run(MyWorker::class.java)
        assertEquals(2, notifications.size)
    }

    @Test
    fun myWorker2NotifiesThroughItsOwnJobs() {
        // Unfollowing 102 leaves only 101. After the run, event 5001 is recorded for 101, which is
        // what stops a repeat notice.
        db.setNotify(0, 102)
        run(MyWorker2::class.java)
        assertEquals(listOf("Al Jazeera - Qatar / Doha"), notifications.map { it.title() })
        assertEquals("default_channel", notifications.single().channelId)
        assertTrue(db.hasNotification(101, 5001))
    }

    @Test
    fun workersSkipWithinThreeMinutesOfTheLastRunOrWithoutNetworkPermission() {
        // The setting holds seconds, so a last run 60 s ago falls within the three minutes and
        // both workers skip.
        db.saveSettings(listOf(ConfigEntry("last_work_time", "Long", System.currentTimeMillis() / 1000 - 60)))
        run(MyWorker::class.java)
        run(MyWorker2::class.java)
        assertTrue(notifications.isEmpty())

        // Even with the time check passed, a background setting of "Never" stops the run.
        db.saveSettings(listOf(ConfigEntry("last_work_time", "Long", 0L), ConfigEntry("background_task_setting", "String", "Never")))
        run(MyWorker::class.java)
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun storedEventsAndUnfollowedChannelsAreNotNotified() {
        // Event 5001 is already stored for 101 and 102 is unfollowed, so there is nothing to post.
        db.insertNotification(101, 5001, "seen")
        db.setNotify(0, 102)
        run(MyWorker::class.java)
        assertTrue(notifications.isEmpty())
    }
}
