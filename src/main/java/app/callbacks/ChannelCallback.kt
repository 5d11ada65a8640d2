/*
 * Declared as a fun interface, so a Kotlin lambda taking the channel id and new flag can implement
 * it.
 */
package app.callbacks

/** Told when a channel's notify box is ticked or unticked. */
fun interface ChannelCallback {
    fun onChannelChecked(channelId: Long, isChecked: Boolean)
}
