/*
 * Builds one row per Channel in items, showing its title with an optional country and city suffix
 * and a checkbox for its notification status. Each bind reads all settings from dbHelper to decide
 * whether the checkbox can be used. Toggles are handed to a ChannelCheckedListener made from the
 * item, this adapter and the position.
 */
package app.channels

import android.view.LayoutInflater
import android.view.ViewGroup
import app.callbacks.ChannelCallback
import live.matam.channels.R
import androidx.recyclerview.widget.RecyclerView

class ChannelAdapter(
    var items: MutableList<Channel>,
    val dbHelper: ChannelDatabase,
    val listener: ChannelCallback,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_channel_selection, parent, false)
        return ChannelViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        // The cast holds because onCreateViewHolder creates only ChannelViewHolder.
        val viewHolder = holder as ChannelViewHolder
        val item = items[position]

        val channelLabel = buildString {
            append(item.title)
            val country = item.country
            val city = item.city
            // Title "News", country "FR", city "Paris" gives "News - FR / Paris". With only the
            // country it gives "News - FR". With both empty it is just "News".
            when {
                country.isNotEmpty() && city.isNotEmpty() -> {
                    append(" - $country / $city")
                }
                country.isNotEmpty() -> append(" - $country")
                city.isNotEmpty() -> append(" - $city")
            }
        }
        viewHolder.title.text = channelLabel

        // Both flags start true, so a missing setting leaves the checkbox enabled. A matching
        // setting whose typedValue is not a Boolean makes the cast throw.
        var enableNotifications = true
        var enableChannelsNotifications = true
        for (setting in dbHelper.getSettings()) {
            when (setting.configName) {
                "enable_notifications" -> enableNotifications = setting.typedValue as Boolean
                "enable_channels_notifications" ->
                    enableChannelsNotifications =
                        setting.typedValue as Boolean
            }
        }

        // Only status 1 counts as checked; any other value shows unchecked.
        val checked = item.notificationStatus == 1

        viewHolder.notifyBox.apply {
            // The old listener is removed first so that setting isChecked on a recycled row does
            // not fire the previous item's listener.
            setOnCheckedChangeListener(null)
            isChecked = checked
            setOnCheckedChangeListener(
                ChannelCheckedListener(
                    item,
                    this@ChannelAdapter,
                    position,
                ),
            )
            isEnabled = enableNotifications && enableChannelsNotifications
            isChecked = checked
            isEnabled = enableNotifications && enableChannelsNotifications
        }
    }
}
