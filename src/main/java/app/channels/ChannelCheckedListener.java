/*
 * Bound to one row's checkbox, it first writes the new state into the shared Channel as 1 or 0,
 * then passes the channel id and state to whatever adapter.getListener() returns.
 */
package app.channels;

import android.widget.CompoundButton;

/** A channel's notify box: keeps the new flag on the item and reports it to the adapter's callback. */
public final class ChannelCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final Channel item;
    public final ChannelAdapter adapter;
    public final int position;

    public ChannelCheckedListener(Channel item, ChannelAdapter adapter, int position) {
        this.item = item;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        item.notificationStatus = isChecked ? 1 : 0;
        adapter.getListener().onChannelChecked(item.id, isChecked);
    }
}
