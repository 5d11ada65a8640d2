/*
 * When invoked from a coroutine, builds a ChannelListLoader for the fragment with 0L, then
 * replaces the adapter's items with every stored channel, unfiltered.
 */
package homeview

import app.channels.fetch.ChannelListLoader
import live.matam.channels.ui.home.HomeFragment

/** Fetches and stores the channel list as the channel screen does, then shows every stored channel. */
class HomeLoader(private val fragment: HomeFragment) {
    suspend operator fun invoke() {
        ChannelListLoader(fragment, 0L)
        fragment.adapter.setItems(fragment.dbHelper.getAllChannels())
    }
}
