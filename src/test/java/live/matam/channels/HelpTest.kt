/*
 * Drives the help screen end to end under Robolectric against the stub server, which each test
 * steers through system properties such as stub.fail and stub.empty and whose received feedback it
 * reads back from stub.feedback. open launches the app with optional setup, navigates to help and
 * waits for the country adapter; send clicks the send button and returns the toast text.
 */
package live.matam.channels

import android.content.ContentValues
import android.widget.EditText
import androidx.appcompat.widget.SearchView
import app.channels.ChannelDatabase
import app.channels.Country
import app.help.HelpResponseContinuation
import app.help.SearchTextWatcher
import live.matam.channels.ui.help.HelpFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HelpTest {
    private fun open(before: () -> Unit = {}): HelpFragment {
        // before is handed to launch so a test can seed the database or stub properties; the
        // stored-countries test relies on that setup taking effect before the countries load.
        val activity = launch(before = before)
        activity.nav().navigate(R.id.nav_help)
        settle(300)
        val help = activity.screen() as HelpFragment
        // Waiting on spinnerAdapter keeps the assertions from reading the country list before it
        // exists.
        settle { help.spinnerAdapter != null }
        return help
    }

    private fun countries(help: HelpFragment) = (0 until help.spinnerAdapter.count).map { help.spinnerAdapter.getItem(it)!! }

    private fun fill(help: HelpFragment, email: String, message: String) {
        help.binding.nameEditText.setText("Sara")
        help.binding.emailEditText.setText(email)
        help.binding.messageEditText.setText(message)
    }

    private fun send(help: HelpFragment): String? {
        // Clearing first means the wait ends only on a toast raised by this click, not on one left
        // from an earlier send.
        ShadowToast.reset()
        help.binding.sendButton.performClick()
        settle { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun openingHelpShowsItsTextAndTheFetchedCountriesWithBahrainSelected() {
        val help = open()
        assertEquals(help.getString(R.string.help_text), help.binding.helpText.text.toString())
        // Four fetched countries arrive in this order, the first is preselected, and the countries
        // table then holds four rows, so the fetch is stored.
        assertEquals(listOf("Bahrain", "Egypt", "Qatar", "Saudi Arabia"), countries(help).map { it.countryName })
        assertEquals(Country("BH", "Bahrain"), help.countrySpinner.selectedItem)
        assertEquals(4, ChannelDatabase(help.requireContext()).readableDatabase.rawQuery("SELECT * FROM countries", null).use { it.count })
    }

    @Test
    fun failedOrEmptyFetchListsTheStoredCountries() {
        // Both a failing and an empty countries response fall back to what is already stored, here
        // the single row seeded before launch.
        for (answer in listOf("stub.fail", "stub.empty")) {
            val help = open {
                val row = ContentValues().apply { put("country_code", "JO"); put("country_name", "Jordan") }
                ChannelDatabase(RuntimeEnvironment.getApplication()).writableDatabase.insert("countries", null, row)
                System.setProperty(answer, "countries-json")
            }
            assertEquals(answer, listOf(Country("JO", "Jordan")), countries(help))
        }
    }

    @Test
    fun emailFieldDropsCharactersOutsideTheAllowedSet() {
        val email = open().binding.emailEditText
        // The space, the exclamation mark and the hash are dropped as they are typed, leaving 13
        // characters, and the cursor stays at the end.
        email.setText("sa ra!#@mail.com")
        assertEquals("sara@mail.com", email.text.toString())
        assertEquals(email.text.length, email.selectionStart)
    }

    @Test
    fun validFeedbackIsPostedAndClearsTheForm() {
        val help = open()
        fill(help, "sara@mail.com", "Please add more channels")
        assertEquals(help.getString(R.string.message_sent), send(help))
        assertEquals(listOf("", "", ""), listOf(help.binding.nameEditText, help.binding.emailEditText, help.binding.messageEditText).map { it.text.toString() })
        // The stub keeps the last posted body as JSON text; country is BH because the preselected
        // country was never changed, and model stays empty while the device-info box is unchecked.
        val received = JSONObject(System.getProperty("stub.feedback")!!)
        assertEquals("Please add more channels", received.getString("message"))
        assertEquals("BH", received.getString("country"))
        assertEquals("", received.getString("model"))

        help.binding.deviceInfoCheckBox.isChecked = true
        fill(help, "sara@mail.com", "With my device")
        send(help)
        // Ticking the box adds device fields, and sdk_int carries the SDK level this test runs at,
        // sent as a string.
        assertEquals("35", JSONObject(System.getProperty("stub.feedback")!!).getString("sdk_int"))
    }

    @Test
    fun formErrorsAndRefusedSendsToastWithoutClearing() {
        // Failing the feedback endpoint means any form that passes validation still ends in the
        // send-failure toast rather than success.
        val help = open { System.setProperty("stub.fail", "send-app-feedback-json") }
        fill(help, "  ", "hello")
        // A blank email gets its own error before the pattern check; an address whose domain has
        // no dot fails the pattern.
        assertEquals(help.getString(R.string.errors3), send(help))
        fill(help, "sara@mail", "hello")
        assertEquals(help.getString(R.string.errors4), send(help))
        fill(help, "sara@mail.com", "hello")
        assertEquals(help.getString(R.string.message_sent_failed), send(help))
        // A failed send leaves the form as typed.
        assertEquals("hello", help.binding.messageEditText.text.toString())
    }

    @Test
    fun emailPatternAcceptsAndRejects() {
        val help = open { System.setProperty("stub.fail", "send-app-feedback-json") }
        val accepted = listOf("a.b@c.org", "x1@y.co.uk", "A@B.IO", "first_last-1@my-mail.com")
        val rejected = listOf("a@b", "a..b@c.com", "a@b.c", "@b.com")
        for (email in accepted + rejected) {
            fill(help, email, "hi")
            // Only rejected addresses raise the pattern error, for a domain with no dot, a doubled
            // dot, a one-letter last label or an empty local part; accepted ones pass and then hit
            // the forced send failure. The message argument names the failing address.
            assertEquals(email, email in rejected, send(help) == help.getString(R.string.errors4))
        }
    }

    @Test
    fun serverAnswersOtherThanTimeAndResultAboveZeroFail() {
        val help = open()
        val sent = help.getString(R.string.message_sent)
        // Only an answer with time and result both above zero counts as sent; zero time, zero
        // result, non-JSON text and a null answer all toast the failure message.
        val answers = mapOf("""{"time":5,"result":1,"message":"b2s="}""" to sent, """{"time":0,"result":1,"message":""}""" to null,
            """{"time":5,"result":0,"message":""}""" to null, "not json" to null, null to null)
        for ((answer, toast) in answers) {
            ShadowToast.reset()
            // Calling invokeSuspend directly with a canned answer tests the response handling
            // without any network.
            HelpResponseContinuation(null, answer, help).invokeSuspend(Unit)
            assertEquals(answer, toast ?: help.getString(R.string.message_sent_failed), ShadowToast.getTextOfLatestToast())
        }
        // Also pins formatServerMessage's output for one fixed input.
        assertEquals("ok", help.formatServerMessage("IG9rIA=="))
    }

    @Test
    fun searchViewKindKeepsTheQueryInStepWithTypedText() {
        val help = open()
        val search = SearchView(help.requireContext())
        val typed = EditText(help.requireContext())
        // The watcher built with this kind copies each text change into the SearchView's query.
        typed.addTextChangedListener(SearchTextWatcher(search, 1))
        typed.setText("live")
        assertEquals("live", search.query.toString())
    }
}
