package app.channels.fetch

import app.channels.ChannelDatabase
import app.channels.ChannelListAdapter

/** What ChannelListLoader uses of the screen it fills: HomeFragment or ChannelFragment. */
interface ChannelListScreen {
    val dbHelper: ChannelDatabase
    val adapter: ChannelListAdapter
    fun getString(resId: Int): String
    fun decodeBase64(s: String): String
}
