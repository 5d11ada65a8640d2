/*
 * Checks the settings, channel notifications and about screens. open launches the app, waits until
 * the four channels are stored, navigates to the screen and runs the looper briefly; its before
 * block lets a test store settings after startApp has run. Each change made through a view is read
 * back as typed values from ChannelDatabase.getSettings or from the channel rows. Changes are also
 * counted in WorkManager under the SetupNotificationsWorker tag, because changing a notification
 * or network setting enqueues that worker again. Rows of the channel notifications list are
 * created and bound by hand, as in ListsTest.
 */
package live.matam.channels

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import app.channels.ChannelDatabase
import app.channels.ChannelViewHolder
import app.channels.ConfigEntry
import live.matam.channels.ui.channelnotifications.ChannelnotificationsFragment
import live.matam.channels.ui.settings.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    private val db = ChannelDatabase(RuntimeEnvironment.getApplication())

    /**
     * Maps each setting's name to getTypedValue, so flags compare as Boolean and choices as
     * String.
     */
    private fun settings() = db.getSettings().associate { it.configName to it.getTypedValue() }

    /**
     * Counts every SetupNotificationsWorker request so far, in any state, which is why tests
     * compare the count before and after a change.
     */
    private fun setupRuns(activity: MainActivity) =
        WorkManager.getInstance(activity).getWorkInfosByTag(SetupNotificationsWorker::class.java.name).get().size

    private fun open(destination: Int, before: () -> Unit = {}): MainActivity {
        val activity = launch(before = before)
        settle { db.getAllChannels().size == 4 }
        activity.nav().navigate(destination)
        settle(300)
        return activity
    }

    /**
     * Builds a bound holder for every position, not only for those a laid-out RecyclerView would
     * show.
     */
    private fun rows(screen: ChannelnotificationsFragment): List<ChannelViewHolder> {
        val list = screen._binding!!.recyclerViewChannels
        val adapter = list.adapter!!
        return (0 until adapter.itemCount).map { (adapter.createViewHolder(list, 0) as ChannelViewHolder).also { holder -> adapter.bindViewHolder(holder, it) } }
    }

    @Test
    fun settingsShowSaveAndKeepTheirValues() {
        val activity = open(R.id.SettingsFragment)
        var binding = (activity.screen() as SettingsFragment)._binding!!
        // By default notifications and channel notifications are on, and Wi-Fi and data is the
        // chosen background option.
        assertEquals(listOf(true, true, true), listOf(binding.notificationsCheckBox.isChecked, binding.channelsNotificationsCheckBox.isChecked, binding.wifiAndDataRadioButton.isChecked))
        assertEquals(activity.getString(R.string.settings_text), binding.settingText.text.toString())
        assertEquals(activity.getString(R.string.settings_background_label), binding.backgroundTaskLabel.text.toString())
        val before = setupRuns(activity)

        // Turning notifications off disables the channel notifications box. That change and the
        // Wi-Fi only choice each enqueue one more setup run.
        binding.notificationsCheckBox.performClick()
        assertFalse(binding.channelsNotificationsCheckBox.isEnabled)
        binding.wifiOnlyRadioButton.performClick()
        assertEquals(false, settings()["enable_notifications"])
        assertEquals("Wifi Only", settings()["background_task_setting"])
        assertEquals(before + 2, setupRuns(activity))

        // Leaving and coming back rebuilds the fragment, so the binding is fetched again and the
        // values must come back from the database.
        activity.nav().navigate(R.id.nav_about)
        activity.nav().navigate(R.id.SettingsFragment)
        settle(300)
        binding = (activity.screen() as SettingsFragment)._binding!!
        assertEquals(listOf(false, true, false), listOf(binding.notificationsCheckBox.isChecked, binding.wifiOnlyRadioButton.isChecked, binding.channelsNotificationsCheckBox.isEnabled))
        // Turning notifications on again enables the box again, and clicking the box saves its own
        // key.
        binding.notificationsCheckBox.performClick()
        assertTrue(binding.channelsNotificationsCheckBox.isEnabled)
        binding.channelsNotificationsCheckBox.performClick()
        assertEquals(false, settings()["enable_channels_notifications"])
    }

    @Test
    fun unknownStoredBackgroundSettingChecksNoRadio() {
        // A stored value that matches no radio button leaves the group with no checked id, -1.
        val activity = open(R.id.SettingsFragment) { db.saveSettings(listOf(ConfigEntry("background_task_setting", "String", "Data Only"))) }
        assertEquals(-1, (activity.screen() as SettingsFragment)._binding!!.backgroundTaskRadioGroup.checkedRadioButtonId)
    }

    @Test
    fun channelNotificationsListTicksSelectsAllAndSearches() {
        val activity = open(R.id.nav_channelnotifications)
        val screen = activity.screen() as ChannelnotificationsFragment
        val binding = screen._binding!!
        val rows = rows(screen)
        // Titles here also join name, country and city.
        assertEquals("Al Jazeera - Qatar / Doha", rows.first { it.title.text.startsWith("Al") }.title.text.toString())
        // The select-all box starts checked. Unticking a single row, as done below, clears it.
        assertTrue(binding.checkboxAllChannels.isChecked)

        // none / some / all selected
        rows.first { it.title.text.startsWith("Sports") }.notifyBox.performClick()
        // Unticking the row saves status 0 for channel 104. Clicking select-all then writes status
        // 1 to every channel, and clicking it again leaves no channel with status 1.
        assertFalse(db.isNotifyEnabled(104))
        assertFalse(binding.checkboxAllChannels.isChecked)
        binding.checkboxAllChannels.performClick()
        assertTrue(db.getAllChannels().all { it.notificationStatus == 1 })
        binding.checkboxAllChannels.performClick()
        assertTrue(db.getAllChannels().none { it.notificationStatus == 1 })
        // Recomputing from the database with no channel followed keeps the box unchecked.
        screen.updateSelectAllCheckbox()
        assertFalse(binding.checkboxAllChannels.isChecked)

        // Search narrows this list as well, leaving only channel 104.
        binding.searchViewChannels.setQuery("sports", false)
        assertEquals(listOf(104L), screen.channelnotificationsAdapter.items.map { it.id })

        val before = setupRuns(activity)
        // The master box saves enable_channels_notifications as false, disables select-all and
        // enqueues exactly one setup run.
        binding.checkboxAllChannelsNotifications.performClick()
        assertEquals(false, settings()["enable_channels_notifications"])
        assertFalse(binding.checkboxAllChannels.isEnabled)
        assertEquals(before + 1, setupRuns(activity))
    }

    @Test
    fun leavingChannelNotificationsBeforeItsListLoadsDoesNotCrash() {
        val activity = launch()
        // Pending transactions of the NavHostFragment's child manager are run at once, so the
        // screen is really gone before the test goes on.
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main)!!.childFragmentManager
        // what would end the app, on any thread
        val crashes = java.util.Collections.synchronizedList(mutableListOf<Throwable>())
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Throwables from any thread are collected instead of ending the run, and the old handler
        // is restored in finally so later tests are not affected.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            // left before the loading starts, then between its start and its main-thread part
            activity.nav().navigate(R.id.nav_channelnotifications)
            host.executePendingTransactions()
            activity.nav().navigate(R.id.nav_home)
            host.executePendingTransactions()
            settle(500)
            // On this second visit loadChannels is called directly, so a load is in flight at the
            // moment the screen is left.
            activity.nav().navigate(R.id.nav_channelnotifications)
            settle(300)
            (activity.screen() as ChannelnotificationsFragment).loadChannels(false)
            activity.nav().navigate(R.id.nav_home)
            host.executePendingTransactions()
            settle(500)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        // Comparing with an empty list shows any captured throwables in the failure message.
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun channelBoxesAreDisabledWhileNotificationsAreOff() {
        // With notifications stored as off before launch, every row box and both header boxes are
        // disabled.
        val activity = open(R.id.nav_channelnotifications) { db.saveSettings(listOf(ConfigEntry("enable_notifications", "Boolean", false))) }
        val screen = activity.screen() as ChannelnotificationsFragment
        assertTrue(rows(screen).none { it.notifyBox.isEnabled })
        assertFalse(screen._binding!!.checkboxAllChannelsNotifications.isEnabled)
        assertFalse(screen._binding!!.checkboxAllChannels.isEnabled)
    }

    @Test
    fun aboutShowsItsTextAndOpensThePolicyPages() {
        val activity = open(R.id.nav_about)
        assertEquals(activity.getString(R.string.about_text), activity.findViewById<TextView>(R.id.text_about).text.toString())
        // Other activities may have been started first, so intents are drained until the first
        // ACTION_VIEW one.
        val opened = listOf(R.id.button_privacy_policy, R.id.button_terms_of_service).map {
            activity.findViewById<Button>(it).performClick()
            generateSequence { shadowOf(activity).nextStartedActivity }.first { intent -> intent.action == Intent.ACTION_VIEW }.dataString
        }
        assertEquals(listOf("https://app.example/?page=app-privacy-policy", "https://app.example/?page=app-terms-of-service"), opened)
    }
}
