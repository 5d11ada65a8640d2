/*
 * Lets one loader and one set of link handlers work with either screen: it exposes the database,
 * list adapter, resource strings and startActivity, and supplies default link methods built only
 * on startActivity.
 */
package app.channels.fetch

import android.content.Intent
import android.net.Uri
import app.channels.ChannelDatabase
import app.channels.ChannelListAdapter

/**
 * What ChannelListLoader uses of the screen it fills (HomeFragment or ChannelFragment), and the
 * link methods that both screens' rows call through ChannelClickReference.
 */
interface ChannelListScreen {
    val dbHelper: ChannelDatabase
    val adapter: ChannelListAdapter
    fun getString(resId: Int): String
    fun decodeBase64(s: String): String
    fun startActivity(intent: Intent)

    // Accounts open their profile page, URLs open as given.
    fun onChannelInstagramAccountClicked(account: String) = open("https://www.instagram.com/$account")
    /**
     * The account is appended to a fixed base URL without encoding, so the stored value must
     * already be a valid path segment.
     */
    fun onChannelTwitterAccountClicked(account: String) = open("https://twitter.com/$account")
    fun onChannelWebsiteURLClicked(url: String) = open(url)
    fun onChannelYoutubeAccountClicked(account: String) = open("https://www.youtube.com/$account")
    fun onChannelYoutubeURLClicked(url: String) = open(url)

    /**
     * Every link method ends here, as an ACTION_VIEW intent for the parsed URI passed to the
     * screen's startActivity, which lets the system pick the app that handles it.
     */
    private fun open(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
