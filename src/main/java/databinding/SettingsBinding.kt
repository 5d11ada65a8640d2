package databinding

import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/** The views of fragment_settings. */
class SettingsBinding(
    val root: ConstraintLayout,
    val channelsNotificationsCheckBox: CheckBox,
    val notificationsCheckBox: CheckBox,
    val backgroundTaskRadioGroup: RadioGroup,
    val neverRadioButton: RadioButton,
    val wifiAndDataRadioButton: RadioButton,
    val wifiOnlyRadioButton: RadioButton,
    val settingText: TextView,
    val backgroundTaskLabel: TextView,
    val channelsNotificationsLabel: TextView,
    val notificationsLabel: TextView,
)
