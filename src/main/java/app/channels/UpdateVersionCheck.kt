/*
 * Fetches the update JSON on Dispatchers.IO, reads its "version" string and passes it to
 * activity.checkForUpdate. A null response does nothing.
 */
package app.channels

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import live.matam.channels.MainActivity
import live.matam.channels.R
import org.json.JSONObject

class UpdateVersionCheck(
    private val activity: MainActivity,
) {
    suspend operator fun invoke() {
        val appVersion = activity.getString(R.string.app_version)
        val jsonResponse = withContext(Dispatchers.IO) {
            UpdateJsonFetcher(activity, appVersion).invoke()
        }
        if (jsonResponse != null) {
            try {
                val jsonObject = JSONObject(jsonResponse)
                // getString throws if "version" is missing, so checkForUpdate is skipped and the
                // error is only logged.
                val latestVersionName = jsonObject.getString("version")
                activity.checkForUpdate(latestVersionName)
            } catch (e: Exception) {
                Log.e("MainActivity", "Error parsing JSON", e)
            }
        }
    }
}
