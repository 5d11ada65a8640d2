/*
 * Builds the settings screen: it gets a TextViewModel, inflates and binds the layout's views, and
 * fills the labels and the title text. It then loads stored settings from a ChannelDatabase into
 * the three settings fields and shows them in the check boxes and radio group. Listeners that
 * receive this fragment are attached only after the widgets are set, so restoring saved state does
 * not fire them. Every call to onCreateView repeats the whole sequence and creates a new
 * ChannelDatabase.
 */
package live.matam.channels.ui.settings

import live.matam.channels.R

import settings.SettingsCheckListener
import settings.SettingsRadioListener
import app.about.TextViewModel
import app.channels.ChannelDatabase
import databinding.SettingsBinding

import androidx.lifecycle.ViewModelProvider
import androidx.fragment.app.Fragment
import android.os.Bundle

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Views are bound in onCreateView and released in onDestroyView, so binding may be read only between those two calls.
 */
class SettingsFragment : Fragment() {
    /**
     * Null until onCreateView assigns it and again after onDestroyView; unlike binding, it is
     * public and can be read as null.
     */
    var _binding: SettingsBinding? = null
    /**
     * Throws NullPointerException when read before onCreateView has bound the views or after onDestroyView has cleared
     * them.
     */
    private val binding get() = _binding!!
    /**
     * These three defaults stay in effect whenever the database returns no row with the matching
     * configName.
     */
    var notificationsEnabled = true
    var channelNotificationsEnabled = true
    /**
     * Only "Never", "Wifi and Data" and "Wifi Only" check a radio button; any other value leaves
     * none checked.
     */
    var backgroundTaskSetting = "Wifi and Data"
    /**
     * Assigned in onCreateView, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var database: ChannelDatabase

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // View model obtained under its default key
        val provider = ViewModelProvider(viewModelStore, defaultViewModelProviderFactory, defaultViewModelCreationExtras)
        val modelClass = TextViewModel::class
        // qualifiedName is null for local and anonymous classes, which have no name to build the
        // key from.
        val canonicalName = modelClass.qualifiedName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        val settingViewModel =
            provider["androidx.lifecycle.ViewModelProvider.DefaultKey:$canonicalName", TextViewModel::class.java]

        // Bind the layout's views; a missing one fails with its resource name
        val view = inflater.inflate(R.layout.fragment_settings, container, false)
        // Holds the id of the view being looked up; when a lookup returns null, the block exits
        // and this still names that view. For example, an absent radio_never makes the exception
        // report that resource name.
        var missingId = R.id.check_box_channels_notifications
        _binding = run bind@{
            val channelsNotificationsCheckBox = view.findViewById<CheckBox>(missingId) ?: return@bind null
            missingId = R.id.check_box_notifications
            val notificationsCheckBox = view.findViewById<CheckBox>(missingId) ?: return@bind null
            missingId = R.id.radio_group_background
            val backgroundTaskRadioGroup = view.findViewById<RadioGroup>(missingId) ?: return@bind null
            missingId = R.id.radio_never
            val neverRadioButton = view.findViewById<RadioButton>(missingId) ?: return@bind null
            missingId = R.id.radio_wifi_and_data
            val wifiAndDataRadioButton = view.findViewById<RadioButton>(missingId) ?: return@bind null
            missingId = R.id.radio_wifi_only
            val wifiOnlyRadioButton = view.findViewById<RadioButton>(missingId) ?: return@bind null
            missingId = R.id.text_setting
            val settingText = view.findViewById<TextView>(missingId) ?: return@bind null
            missingId = R.id.text_background_label
            val backgroundTaskLabel = view.findViewById<TextView>(missingId) ?: return@bind null
            missingId = R.id.text_channels_label
            val channelsNotificationsLabel = view.findViewById<TextView>(missingId) ?: return@bind null
            missingId = R.id.text_notifications_label
            val notificationsLabel = view.findViewById<TextView>(missingId) ?: return@bind null
            // Throws ClassCastException if the inflated root is not a ConstraintLayout.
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


        val setting: String = getString(R.string.settings_text)
        binding.backgroundTaskLabel.text = getString(R.string.settings_background_label)
        binding.channelsNotificationsLabel.text = getString(R.string.settings_channels_label)
        binding.notificationsLabel.text = getString(R.string.settings_notifications_label)
        // The title reaches the screen through the view model's LiveData rather than being set
        // directly; the observer below displays it.
        settingViewModel.mutableText.setValue(setting)
        val textView = binding.settingText
        // Tied to the view's lifecycle, so the observer stops when the view is destroyed.
        settingViewModel.text.observe(viewLifecycleOwner) { textView.text = it }

        //Configuration settings
        database = ChannelDatabase(
            requireContext(),
            "channels.db",
            null,
            1
        )
        // Retrieve user settings from database if any
        database.getSettings().forEach { config ->
            when (config.configName) {
                "enable_notifications" -> notificationsEnabled = config.typedValue as Boolean
                "enable_channels_notifications" -> channelNotificationsEnabled = config.typedValue as Boolean
                "background_task_setting" -> backgroundTaskSetting =  config.typedValue as String
            }
        }

        // The values come from the database loop above; a stored typedValue of the wrong type
        // makes the cast there throw ClassCastException.
        binding.notificationsCheckBox.isChecked = notificationsEnabled
        binding.channelsNotificationsCheckBox.isChecked = channelNotificationsEnabled
        // The channel notifications box can be changed only while general notifications are on.
        binding.channelsNotificationsCheckBox.isEnabled = notificationsEnabled
        // The two boxes share the listener class and differ only by the integer passed: 0 for this
        // box, 1 for the channel box.
        binding.notificationsCheckBox.setOnCheckedChangeListener(SettingsCheckListener(this, 0)
        )

        binding.channelsNotificationsCheckBox.setOnCheckedChangeListener(SettingsCheckListener(
            this, 1)
        )

        // No default branch, so a value outside these three leaves the group with nothing checked.
        when(backgroundTaskSetting){
            "Never" -> binding.neverRadioButton.isChecked  = true
            "Wifi and Data" -> binding.wifiAndDataRadioButton.isChecked  = true
            "Wifi Only" -> binding.wifiOnlyRadioButton.isChecked  = true
        }

        // Attached after the initial check above, so that selection does not reach the listener.
        binding.backgroundTaskRadioGroup.setOnCheckedChangeListener(SettingsRadioListener(this))
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the reference after super, so any later read of binding throws.
        _binding = null
    }
}
