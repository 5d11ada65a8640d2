/*
 * Checks the channel lists of the home and channel screens under Robolectric. Rows are written
 * straight into ChannelDatabase with store, the activity is started with launch, and the main
 * looper is run with settle until the adapter holds the fetched channels. Rows are then built with
 * row, which creates and binds a ChannelViewHolder the way the RecyclerView would, so their texts,
 * badges, logos and buttons can be read without laying the list out. The fetched list holds four
 * channels, ids 101 to 104, and a stored channel with any other id adds a further row.
 */
package live.matam.channels

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import app.channels.ChannelDatabase
import app.channels.ChannelViewHolder
import live.matam.channels.ui.channel.ChannelFragment
import live.matam.channels.ui.home.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ListsTest {
    private val db = ChannelDatabase(RuntimeEnvironment.getApplication())

    /**
     * Every text column of insertChannel gets an empty string except the second, which is
     * "stored-" plus the id, and the title. The event id and the last three numbers are passed
     * through unchanged, so a test can store an event for the loader to compare with the fetched
     * one.
     */
    private fun store(id: Long, title: String, eventId: Long, ls: Int, eu: Int, cu: Int) =
        db.insertChannel(id, "stored-$id", title, "", "", "", "", "", "", "", "", eventId, "old event", ls, eu, cu)

    /**
     * After the four fetched channels appear, the looper runs 200 ms more before the pair is
     * returned, so main-thread work posted later by the same load has had time to run.
     */
    private fun home(): Pair<MainActivity, HomeFragment> {
        val activity = launch()
        val home = activity.screen() as HomeFragment
        settle { home.adapter.itemCount == 4 }
        settle(200)
        return activity to home
    }

    /** The row the list shows for that position, bound as the RecyclerView binds it. */
    private fun row(list: RecyclerView, position: Int) =
        (list.adapter!!.createViewHolder(list, 0) as ChannelViewHolder).also { list.adapter!!.bindViewHolder(it, position) }

    @Test
    fun homeShowsStoredChannelsAndAddsTheFetchedList() {
        store(999, "Stored only", 1, 0, 0, 0)
        // The failing fetch is set in before because launch calls startApp first, and startApp
        // clears every stub property. With the channel fetch failing, the home screen shows only
        // what the database holds.
        val offline = launch { System.setProperty("stub.fail", "get-all-channels-json") }
        assertEquals(listOf(999L), (offline.screen() as HomeFragment).adapter.items.map { it.id })

        // A second launch clears stub.fail again, so the fetch succeeds and its four channels join
        // the stored one, giving five rows.
        val activity = launch()
        val home = activity.screen() as HomeFragment
        settle { home.adapter.itemCount == 5 }
        val list = activity.findViewById<RecyclerView>(R.id.channels_list)!!
        // Positions are looked up by id so the checks do not depend on the adapter's order.
        val first = row(list, home.adapter.items.indexOfFirst { it.id == 101L })
        // The title joins name, country and city with " - " and " / ". A live channel gets a
        // visible badge and a logo background; channel 104, which is not live, gets an invisible
        // badge and no background.
        assertEquals("aljazeera-live - Qatar / Doha", first.title.text)
        assertEquals("Evening news", first.subtitle.text)
        assertEquals(View.VISIBLE, first.badge.visibility)
        assertNotNull(first.logo.background)
        val notLive = row(list, home.adapter.items.indexOfFirst { it.id == 104L })
        assertEquals(View.INVISIBLE, notLive.badge.visibility)
        assertNull(notLive.logo.background)
    }

    @Test
    fun rowLabelsJoinCountryAndCityAsGiven() {
        val (activity, home) = home()
        val list = activity.findViewById<RecyclerView>(R.id.channels_list)!!
        // The expected map shows that each separator goes away with its missing part: 103 has only
        // a city and 104 has neither a country nor a city.
        val titles = home.adapter.items.indices.associate { home.adapter.items[it].id to row(list, it).title.text.toString() }
        assertEquals(mapOf(101L to "aljazeera-live - Qatar / Doha", 102L to "bahrain-tv - Bahrain", 103L to "city-radio - Manama", 104L to "sports-one"), titles)
    }

    @Test
    fun linkButtonsOpenTheirPagesAndEmptyLinksAreDisabled() {
        val (activity, home) = home()
        val list = activity.findViewById<RecyclerView>(R.id.channels_list)!!
        val row = row(list, home.adapter.items.indexOfFirst { it.id == 101L })
        // Each button is clicked in turn, and the next started activity is taken from the shadow,
        // so the list holds the data URIs in button order; every one must be an ACTION_VIEW
        // intent.
        val opened = listOf(row.instagramButton, row.twitterButton, row.websiteButton, row.youtubeAccountButton, row.youtubeUrlButton).map {
            it.performClick()
            shadowOf(activity).nextStartedActivity.also { intent -> assertEquals(Intent.ACTION_VIEW, intent.action) }.dataString
        }
        assertEquals(listOf("https://www.instagram.com/aljazeera", "https://twitter.com/AJEnglish", "https://www.aljazeera.com",
            "https://www.youtube.com/@aljazeeraenglish", "https://www.youtube.com/watch?v=live101"), opened)

        val partial = row(list, home.adapter.items.indexOfFirst { it.id == 102L })
        // Channel 102 has only two of its five links, so the other three buttons are disabled. The
        // colorFilter checks show that a disabled button carries a colour filter and an enabled
        // one has none.
        assertEquals(listOf(true, false, true, false, false),
            listOf(partial.instagramButton, partial.twitterButton, partial.websiteButton, partial.youtubeAccountButton, partial.youtubeUrlButton).map { it.isEnabled })
        assertNotNull(partial.twitterButton.colorFilter)
        assertNull(partial.instagramButton.colorFilter)
    }

    @Test
    fun searchShowsMatchingChannelsAndClearingShowsAll() {
        val (activity, home) = home()
        val search = activity.findViewById<SearchView>(R.id.search_view)
        // setQuery with submit false still filters the adapter at once: "doha" leaves only 101,
        // "match" only 104, and an empty query brings back all four.
        search.setQuery("doha", false)
        assertEquals(listOf(101L), home.adapter.items.map { it.id })
        search.setQuery("match", false)
        assertEquals(listOf(104L), home.adapter.items.map { it.id })
        search.setQuery("", false)
        assertEquals(4, home.adapter.itemCount)
    }

    @Test
    fun loaderInsertsNewAndRewritesOnlyChangedEvents() {
        // 101 as the stub has it, but another title: left alone; 102 with an older event: rewritten
        store(101, "Old title", 5001, 1, 1700000100, 1700000000)
        // 102's stored event id 4000 differs from the fetched 5002, so the loader rewrites the
        // whole row, title included. 101's stored 5001 matches the fetched event, so its old title
        // stays.
        store(102, "Old title", 4000, 1, 1700000200, 1700000000)
        home()
        assertEquals("Old title", db.getChannelsById(101).single().title)
        assertEquals("Bahrain TV", db.getChannelsById(102).single().title)
        assertEquals(5002L, db.getChannelsById(102).single().eventId)
        // The two stored ids are updated in place and 103 and 104 are inserted, giving four rows
        // and no duplicates.
        assertEquals(4, db.getAllChannels().size)
    }

    @Test
    fun channelScreenShowsOnlyItsChannelAndKeepsTheStoredOneWhenTheFetchFails() {
        // The test waits until the loader has stored the four fetched channels, so an empty list
        // for id 999, which is in neither the database nor the fetch, is not just a load still in
        // progress.
        val unknown = launch(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("CHANNEL_ID", 999L))
        settle { db.getAllChannels().size == 4 }
        settle(200)
        assertEquals(0, (unknown.screen() as ChannelFragment).adapter.itemCount)

        store(50, "Kept", 1, 0, 0, 0)
        // With the fetch failing, the channel screen still shows the row stored for id 50.
        val failed = launch(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("CHANNEL_ID", 50L)) {
            System.setProperty("stub.fail", "get-all-channels-json")
        }
        settle(1000)
        assertEquals(listOf("Kept"), (failed.screen() as ChannelFragment).adapter.items.map { it.title })
    }
}
