/*
 * Maps the checked radio id to one of three fixed strings, stores it on the fragment and in the
 * settings store, and enqueues a one-time SetupNotificationsWorker run.
 */
package settings

import android.widget.RadioGroup
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.channels.ConfigEntry
import live.matam.channels.R
import live.matam.channels.SetupNotificationsWorker
import live.matam.channels.ui.settings.SettingsFragment

/** The background-task choice: saves background_task_setting and runs SetupNotificationsWorker again. */
class SettingsRadioListener(private val fragment: SettingsFragment) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Any other id, such as the -1 that RadioGroup reports when its check is cleared, returns
        // before anything is saved or enqueued.
        val setting = when (checkedId) {
            // These strings must match the names ChannelUtils.isInternetTaskAllowed accepts;
            // DataLayerTest shows an unknown name there counts as not allowed.
            R.id.radio_never -> "Never"
            R.id.radio_wifi_only -> "Wifi Only"
            R.id.radio_wifi_and_data -> "Wifi and Data"
            else -> return
        }
        fragment.backgroundTaskSetting = setting
        fragment.database.saveSettings(listOf(ConfigEntry("background_task_setting", "String", setting)))
        WorkManager.getInstance(fragment.requireContext()).enqueue(OneTimeWorkRequestBuilder<SetupNotificationsWorker>().build())
    }
}
