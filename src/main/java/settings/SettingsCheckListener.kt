/*
 * Mirrors a checkbox change into the fragment's flag and the settings store as a one-entry Boolean
 * list, then enqueues a new one-time SetupNotificationsWorker run. The request is not unique work,
 * so every toggle queues its own run.
 */
package settings

import android.widget.CompoundButton
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.channels.ConfigEntry
import live.matam.channels.SetupNotificationsWorker
import live.matam.channels.ui.settings.SettingsFragment

/**
 * The settings screen's boxes: kind 0 is enable_notifications, which also enables or disables the
 * channels box; kind 1 is enable_channels_notifications. Each change is saved and
 * SetupNotificationsWorker runs again with it.
 */
class SettingsCheckListener(private val fragment: SettingsFragment, private val kind: Int) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Any kind other than 0 is treated as the channels box.
        if (kind == 0) {
            fragment.notificationsEnabled = isChecked
            // The ?. calls skip the enable step when _binding is already null.
            fragment._binding?.channelsNotificationsCheckBox?.isEnabled = isChecked
            fragment.database.saveSettings(listOf(ConfigEntry("enable_notifications", "Boolean", isChecked)))
        } else {
            fragment.channelNotificationsEnabled = isChecked
            fragment.database.saveSettings(listOf(ConfigEntry("enable_channels_notifications", "Boolean", isChecked)))
        }
        // requireContext throws IllegalStateException if the fragment is detached when the box
        // changes.
        WorkManager.getInstance(fragment.requireContext()).enqueue(OneTimeWorkRequestBuilder<SetupNotificationsWorker>().build())
    }
}
