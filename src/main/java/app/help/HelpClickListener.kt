/*
 * Handles two buttons of the help screen, chosen by mode: mode 0 only shows the spinner's selected
 * country, and any other value builds the feedback request. For feedback it reads the form fields
 * and optional device details. It requires a non-blank email and message and an email that matches
 * the pattern, then passes every field through HelpFragment.encodeBase64 and launches
 * FeedbackSender on the IO dispatcher.
 */
package app.help

import android.os.Build
import android.view.View
import android.widget.Toast
import app.channels.Country
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import live.matam.channels.ui.help.HelpFragment
import java.util.regex.Pattern

/** Mode 0 shows the selected country; any other mode validates and sends the feedback form. */
class HelpClickListener(private val fragment: HelpFragment, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (mode == 0) {
            // The cast throws if nothing is selected, because selectedItem is then null and the
            // target type is non-null Country.
            val country = fragment.countrySpinner.selectedItem as Country
            Toast.makeText(fragment.requireActivity(), "Selected Country: ${country.countryName} (${country.countryCode})", Toast.LENGTH_SHORT).show()
            return
        }
        
        val sendInfo = fragment.binding.deviceInfoCheckBox.isChecked
        val manufacturer = if (sendInfo) Build.MANUFACTURER else ""
        val model = if (sendInfo) Build.MODEL else ""
        val brand = if (sendInfo) Build.BRAND else ""
        val product = if (sendInfo) Build.PRODUCT else ""
        // With the checkbox off, the device fields are sent as empty strings, and release and
        // sdkInt as "0" and 0, so the JSON always carries all ten keys.
        val release = if (sendInfo) Build.VERSION.RELEASE else "0"
        val sdkInt = if (sendInfo) Build.VERSION.SDK_INT else 0
        
        val name = fragment.binding.nameEditText.text.toString()
        val email = fragment.binding.emailEditText.text.toString()
        val message = fragment.binding.messageEditText.text.toString()

        val index = fragment.countrySpinner.selectedItemPosition
        // The nullable cast turns a null item into an empty country code.
        val selectedCountry = fragment.spinnerAdapter.getItem(index) as Country?
        val code = selectedCountry?.countryCode ?: ""

        if (email.isBlank() || message.isBlank()) {
            val msg = fragment.getString(live.matam.channels.R.string.errors3)
            Toast.makeText(fragment.requireActivity(), msg, Toast.LENGTH_SHORT).show()
            return
        }

        val pattern = Pattern.compile("^[a-z0-9_-]+(\\.[a-z0-9_-]+)*(@)[a-z0-9-]+(\\.[a-z0-9-]+)*(\\.[a-z]{2,32})$", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
        val matcher = pattern.matcher(email)
        if (matcher.matches()) {
            val versionName = fragment.getString(live.matam.channels.R.string.app_name_lite)
            val url = "https://api.example/?page=send-app-feedback-json&d=ap&v=$versionName"
            val encodedName = HelpFragment.encodeBase64(name)
            val encodedEmail = HelpFragment.encodeBase64(email)
            val encodedMessage = HelpFragment.encodeBase64(message)
            val encodedCountry = HelpFragment.encodeBase64(code)
            val encodedManufacturer = HelpFragment.encodeBase64(manufacturer)
            val encodedModel = HelpFragment.encodeBase64(model)
            val encodedBrand = HelpFragment.encodeBase64(brand)
            val encodedProduct = HelpFragment.encodeBase64(product)
            val encodedRelease = HelpFragment.encodeBase64(release)
            val encodedSdkInt = HelpFragment.encodeBase64(sdkInt.toString())
            // Every value, sdk_int included, is sent as a quoted string.
            val jsonData = "{\"name\":\"$encodedName\",\"country\":\"$encodedCountry\",\"email\":\"$encodedEmail\",\"message\":\"$encodedMessage\",\"manufacturer\":\"$encodedManufacturer\",\"model\":\"$encodedModel\",\"brand\":\"$encodedBrand\",\"product\":\"$encodedProduct\",\"release\":\"$encodedRelease\",\"sdk_int\":\"$encodedSdkInt\"}"
            // A fresh IO scope runs the blocking POST off the main thread, and FeedbackSender
            // switches back to Main for the reply.
            CoroutineScope(Dispatchers.IO).launch { FeedbackSender(fragment, url, jsonData).invoke() }
        } else {
            val msg = fragment.getString(live.matam.channels.R.string.errors4)
            Toast.makeText(fragment.requireActivity(), msg, Toast.LENGTH_SHORT).show()
        }
    }
}
