/*
 * Fetches the countries JSON on the IO dispatcher and passes each entry's "c" and "n" strings
 * through fragment.decodeBase64 to build Country objects. It then rewrites the countries table and
 * asks HelpFragment to reload its list. The table is cleared only when at least one country was
 * parsed, so a failed or empty download leaves the old rows in place. The reload runs in every
 * case, including when the fetch returned null.
 */
package app.help

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import app.channels.Country
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import live.matam.channels.ui.help.HelpFragment
import org.json.JSONObject

/** Replaces the stored countries with the downloaded list, then reloads them in the fragment. */
class CountriesLoader(private val fragment: HelpFragment) {
    suspend operator fun invoke() {
        val version = fragment.getString(live.matam.channels.R.string.app_name_lite)
        val response = withContext(Dispatchers.IO) { CountriesFetcher(fragment, version).invoke() }
        if (response != null) {
            val list = ArrayList<Country>()
            try {
                val jsonObject = JSONObject(response)
                // getString throws when "lang" is missing, so a response without it yields no
                // countries and leaves the table untouched.
                jsonObject.getString("lang")
                val countriesArray = jsonObject.getJSONArray("countries")
                var i = 0
                while (i < countriesArray.length()) {
                    val countryObject = countriesArray.getJSONObject(i)
                    val code = fragment.decodeBase64(countryObject.getString("c"))
                    val name = fragment.decodeBase64(countryObject.getString("n"))
                    // Entries whose code or name decodes to empty are skipped. A parse error
                    // partway through keeps the countries added before it.
                    if (code.isNotEmpty() && name.isNotEmpty()) list.add(Country(code, name))
                    i++
                }
            } catch (e: Exception) {
                Log.e("HomeFragment", "Error parsing JSON", e)
            }
            val helper = fragment.dbHelper
            var db = helper.writableDatabase
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS countries (country_code TEXT PRIMARY KEY NOT NULL DEFAULT '', country_name TEXT)")
                // The stored rows are kept when the response gave no usable country.
                if (list.isNotEmpty()) {
                    db.execSQL("DELETE FROM countries")
                    db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'countries'")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            db = helper.writableDatabase
            // A single transaction makes the inserts all-or-nothing: an exception skips
            // setTransactionSuccessful, so endTransaction rolls back every insert.
            db.beginTransaction()
            try {
                for (country in list) {
                    val values = ContentValues()
                    values.put("country_code", country.countryCode)
                    values.put("country_name", country.countryName)
                    // country_code is the primary key, so CONFLICT_REPLACE makes a repeated code
                    // overwrite the earlier row; two entries with the same code leave only the
                    // second name.
                    db.insertWithOnConflict("countries", null, values, SQLiteDatabase.CONFLICT_REPLACE)
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                db.endTransaction()
            }
        }
        HelpFragment.loadCountries(fragment)
    }
}
