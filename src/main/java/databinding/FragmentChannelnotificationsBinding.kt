/*
 * Wraps an inflated fragment_channelnotifications root and looks up its seven views eagerly in
 * property initializers. requireViewById throws when an id is missing, so a layout change that
 * drops one fails when the binding is built rather than at first use.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import live.matam.channels.R

/** The views of fragment_channelnotifications. */
class FragmentChannelnotificationsBinding(val root: View) {
    val progressBar: ProgressBar = root.requireViewById(R.id.progress_bar)
    val recyclerViewChannels: RecyclerView = root.requireViewById(R.id.recycler_view_channels)
    val textSearchHint: TextView = root.requireViewById(R.id.text_search_hint)
    val notificationNote: TextView = root.requireViewById(R.id.notification_note)
    val checkboxAllChannelsNotifications: CheckBox = root.requireViewById(R.id.checkbox_all_channels_notifications)
    val checkboxAllChannels: CheckBox = root.requireViewById(R.id.checkbox_all_channels)
    val searchViewChannels: SearchView = root.requireViewById(R.id.search_view_channels)

    companion object {
        // With attachToRoot true and a non-null container, LayoutInflater returns the container
        // instead of the new view, so root becomes the container and lookups search its whole
        // subtree.
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToRoot: Boolean) =
            FragmentChannelnotificationsBinding(inflater.inflate(R.layout.fragment_channelnotifications, container, attachToRoot))
    }
}
