package live.matam.channels.ui.settings

import settings.SettingsCheckListener
import settings.SettingsRadioListener
import settings.SettingsViewModel
import app.channels.ChannelDatabase
import databinding.SettingsBinding

import G1.y_2
import a0.s_2
import o2.a_2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Views are bound in w and released in y, so binding may be read only between those two calls.
 */
class SettingsFragment : s_2() {
    var _binding: SettingsBinding? = null
    /**
     * Throws NullPointerException when read before w has bound the views or after y has cleared
     * them.
     */
    private val binding get() = _binding!!
    var notificationsEnabled = true
    var channelNotificationsEnabled = true
    var backgroundTaskSetting = "Wifi and Data"
    lateinit var database: ChannelDatabase

    override fun w(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        // View model obtained under its default key
        val provider = y_2(d(), i(), a())
        val modelClass = SettingsViewModel::class
        // Local and anonymous classes have no canonical name, so no key can be built for them.
        val canonicalName = com.bumptech.glide.c_2.u(modelClass)
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        val settingViewModel =
            provider.t(modelClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:$canonicalName") as SettingsViewModel

        // Bind the layout's views; a missing one fails with its resource name
        val view = inflater.inflate(2131427382, container, false)
        // This is updated before each lookup, so when a lookup fails it still holds the id of the
        // view that was missing.
        var missingId = 2131230850
        // The first view that is not found makes the whole block null, which leaves _binding unset
        // and triggers the exception below.
        _binding = run bind@{
            val channelsNotificationsCheckBox = a_2.f(view, missingId) as CheckBox? ?: return@bind null
            missingId = 2131230851
            val notificationsCheckBox = a_2.f(view, missingId) as CheckBox? ?: return@bind null
            missingId = 2131231131
            val backgroundTaskRadioGroup = a_2.f(view, missingId) as RadioGroup? ?: return@bind null
            missingId = 2131231132
            val neverRadioButton = a_2.f(view, missingId) as RadioButton? ?: return@bind null
            missingId = 2131231133
            val wifiAndDataRadioButton = a_2.f(view, missingId) as RadioButton? ?: return@bind null
            missingId = 2131231134
            val wifiOnlyRadioButton = a_2.f(view, missingId) as RadioButton? ?: return@bind null
            missingId = 2131231248
            val settingText = a_2.f(view, missingId) as TextView? ?: return@bind null
            missingId = 2131231238
            val backgroundTaskLabel = a_2.f(view, missingId) as TextView? ?: return@bind null
            missingId = 2131231239
            val channelsNotificationsLabel = a_2.f(view, missingId) as TextView? ?: return@bind null
            missingId = 2131231240
            val notificationsLabel = a_2.f(view, missingId) as TextView? ?: return@bind null
            SettingsBinding(
                view as ConstraintLayout,
                channelsNotificationsCheckBox,
                notificationsCheckBox,
                backgroundTaskRadioGroup,
                neverRadioButton,
                wifiAndDataRadioButton,
                wifiOnlyRadioButton,
                settingText,
                backgroundTaskLabel,
                channelsNotificationsLabel,
                notificationsLabel
            )
        } ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        val root: View = binding.root


        val setting: String = l(2131820751)
        binding.backgroundTaskLabel.text = l(2131820748)
        binding.channelsNotificationsLabel.text = l(2131820749)
        binding.notificationsLabel.text = l(2131820750)
        settingViewModel.setting.e(setting)
        val textView = binding.settingText
        settingViewModel.settingLiveData.d(m()) { textView.text = it }

        //Configuration settings
        database = ChannelDatabase(
            J(),
            "channels.db",
            null,
            1
        )
        // Retrieve user settings from database if any
        database.getSettings().forEach { config ->
            when (config.configName) {
                "enable_notifications" -> notificationsEnabled = ((config.typedValue as Boolean))
                "enable_channels_notifications" -> channelNotificationsEnabled = config.typedValue as Boolean
                "background_task_setting" -> backgroundTaskSetting =  config.typedValue as String
            }
        }

        notificationsEnabled && channelNotificationsEnabled
        binding.notificationsCheckBox.isChecked = notificationsEnabled
        binding.channelsNotificationsCheckBox.isChecked = channelNotificationsEnabled
        // The channel checkbox can change only while notifications as a whole are enabled.
        binding.channelsNotificationsCheckBox.isEnabled = notificationsEnabled
        // Listeners are attached after the stored state has been applied, so restoring that state
        // does not fire them.
        binding.notificationsCheckBox.setOnCheckedChangeListener(SettingsCheckListener(this, 0)
        )

        binding.channelsNotificationsCheckBox.setOnCheckedChangeListener(SettingsCheckListener(
            this, 1)
        )

        // A stored value other than these three leaves every radio button unchecked.
        when(backgroundTaskSetting){
            "Never" -> binding.neverRadioButton.isChecked  = true
            "Wifi and Data" -> binding.wifiAndDataRadioButton.isChecked  = true
            "Wifi Only" -> binding.wifiOnlyRadioButton.isChecked  = true
        }

        binding.backgroundTaskRadioGroup.setOnCheckedChangeListener(SettingsRadioListener(this))
        return root
    }

    override fun y() {
        F = true
        _binding = null
    }
}
