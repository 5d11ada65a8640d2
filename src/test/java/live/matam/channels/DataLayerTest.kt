/*
 * Exercises ChannelDatabase and ChannelUtils directly under Robolectric: the typed settings store,
 * channel insert, update, search and notify flags, the one-per-pair notification table, and the
 * rule that decides when a background network task may run. Each test gets its own database, and
 * the first assertion relies on it holding only the four default settings.
 */
package live.matam.channels

import app.channels.ChannelDatabase
import app.channels.ConfigEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import util.ChannelUtils

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val db = ChannelDatabase(context)

    /**
     * Builds a name-to-value map in which getTypedValue turns each stored text into the type named
     * by the entry, as the fallback test shows.
     */
    private fun settings() = db.getSettings().associate { it.configName to it.getTypedValue() }

    /**
     * Fills every column except the notify flag, which the store turns on by default, as channel 2
     * shows later.
     */
    private fun insert(id: Long, title: String, city: String, country: String, eventId: Long, live: Int) =
        db.insertChannel(id, "n$id", title, city, country, "", "ig$id", "", "", "", "", eventId, "event $id", live, 1, 2)

    @Test
    fun settingsStoreKeepsDefaultsOverwritesByNameAndReadsBackTypes() {
        assertEquals(mapOf("enable_notifications" to true, "enable_channels_notifications" to true,
            "last_work_time" to 0L, "background_task_setting" to "Wifi and Data"), settings())

        // Saving by name replaces the two existing entries and adds count, so five settings
        // remain: the four defaults plus one.
        db.saveSettings(listOf(ConfigEntry("enable_notifications", "Boolean", false), ConfigEntry("count", "Int", 7),
            ConfigEntry("last_work_time", "Long", 1234L)))
        val now = settings()
        assertEquals(false, now["enable_notifications"])
        assertEquals(7, now["count"])
        assertEquals(1234L, now["last_work_time"])
        assertEquals(5, db.getSettings().size)
    }

    @Test
    fun settingsFallBackWhenTheStoredTextDoesNotParse() {
        // Values go in as text to test parsing: 9999999999999999999 exceeds Long.MAX_VALUE and
        // 99999999999 exceeds Int.MAX_VALUE, so both read back as 0, like the non-number; Boolean
        // parsing ignores case, so TRUE is true, while yes is false.
        db.saveSettings(listOf(ConfigEntry("a", "Int", "x"), ConfigEntry("b", "Long", "9999999999999999999"),
            ConfigEntry("c", "Boolean", "TRUE"), ConfigEntry("d", "Boolean", "yes"), ConfigEntry("e", "Int", "99999999999")))
        val now = settings()
        assertEquals(0, now["a"])
        assertEquals(0L, now["b"])
        assertEquals(true, now["c"])
        assertEquals(false, now["d"])
        assertEquals(0, now["e"])
    }

    @Test
    fun channelStoreInsertsUpdatesSearchesAndKeepsNotify() {
        insert(1, "News One", "Doha", "Qatar", 10, 1)
        insert(2, "Sports", "", "Egypt", 20, 0)
        // setNotify takes the value first and the id second, so this turns channel 1's flag off.
        db.setNotify(0, 1)
        // The update changes title and event but keeps the flag set above, as the next assertions
        // check.
        db.updateChannel(1, "n1", "News One HD", "Doha", "Qatar", "", "", "", "", "", "", 11, "late news", 1, 3, 4)

        val one = db.getChannelsById(1).single()
        assertEquals("News One HD", one.title)
        assertEquals(11L, one.eventId)
        assertEquals(0, one.notificationStatus)
        assertFalse(db.isNotifyEnabled(1))
        assertTrue(db.isNotifyEnabled(2))
        // Only channel 1 has liveStatus 1, so it alone is live; the query matches the second
        // channel only through its country and regardless of case, and an empty query returns both
        // rows.
        assertEquals(listOf(1L), db.getLiveChannels().map { (it as app.channels.Channel).id })
        assertEquals(listOf(2L), db.searchChannels("egy").map { (it as app.channels.Channel).id })
        assertEquals(2, db.searchChannels("").size)
        assertTrue(db.getChannelsById(3).isEmpty())

        // setNotify on an unknown id stores a bare row, read back with "" and 0
        db.setNotify(1, 3)
        val bare = db.getChannelsById(3).single()
        assertEquals("", bare.title)
        assertEquals(1, bare.notificationStatus)
    }

    @Test
    fun notificationsAreOnePerChannelAndEventAndFoundByToken() {
        db.insertNotification(1, 10, "t1")
        // A second insert for the same channel and event is ignored, so only the first token is
        // stored and the other resolves to null.
        db.insertNotification(1, 10, "t2")
        assertTrue(db.hasNotification(1, 10))
        assertFalse(db.hasNotification(1, 11))
        assertEquals(1L, db.getNotificationIdByToken("t1"))
        assertNull(db.getNotificationIdByToken("t2"))
    }

    @Test
    fun internetTaskFollowsTheBackgroundSettingAndTheNetwork() {
        // With Wi-Fi alone, both settings naming Wi-Fi allow the task; with cellular alone, Wifi
        // and Data and Data Only do. Never refuses on both, and an empty name or the unknown
        // Always also refuses.
        network(wifi = true, cellular = false)
        assertEquals(listOf(false, true, true, false, false),
            listOf("Never", "Wifi and Data", "Wifi Only", "Data Only", "").map { ChannelUtils.isInternetTaskAllowed(context, it) })
        network(wifi = false, cellular = true)
        assertEquals(listOf(false, true, false, true, false),
            listOf("Never", "Wifi and Data", "Wifi Only", "Data Only", "Always").map { ChannelUtils.isInternetTaskAllowed(context, it) })
    }
}
