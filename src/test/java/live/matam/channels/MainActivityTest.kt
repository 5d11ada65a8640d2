/*
 * Checks MainActivity's start-up, navigation and update offer under Robolectric. Each test starts
 * the activity with launch, drives it through views, menu items or the NavController from nav(),
 * and reads the result from the current back-stack destination, the activity's started intents or
 * the latest dialog. The phone layout has a bottom bar and no drawer, while the w900dp qualifier
 * selects a layout with a drawer and no bottom bar. The version the update check sees is set
 * through stub.version and stub.fail. These must be set in launch's before block, because startApp
 * clears them first.
 */
package live.matam.channels

import android.Manifest
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import androidx.work.WorkManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import live.matam.channels.ui.channel.ChannelFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Null when no dialog has been shown since the last ShadowDialog.reset.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    @Test
    fun startShowsHomeAsksPermissionCreatesTheChannelAndSchedulesSetup() {
        // On first start the activity asks for the notification permission, creates the
        // "default_channel" notification channel and enqueues SetupNotificationsWorker, tagged
        // with its class name, with a 15 s initial delay.
        val activity = launch()
        assertEquals("Home", activity.supportActionBar!!.title)
        assertEquals(R.id.nav_home, activity.nav().currentDestination!!.id)
        assertTrue(Manifest.permission.POST_NOTIFICATIONS in shadowOf(activity).lastRequestedPermission.requestedPermissions)
        assertNotNull(activity.getSystemService(NotificationManager::class.java).getNotificationChannel("default_channel"))
        val setup = WorkManager.getInstance(activity).getWorkInfosByTag(SetupNotificationsWorker::class.java.name).get().single()
        assertEquals(15_000L, setup.initialDelayMillis)
        assertNull(activity.findViewById<DrawerLayout>(R.id.drawer_layout))
    }

    @Test
    fun phoneBottomBarAndOverflowMenuReplaceTheTopScreen() {
        val activity = launch()
        // Selecting a bottom bar item navigates there and logs a DEBUG line under the "Nav" tag
        // that names the destination.
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.SettingsFragment
        settle(100)
        assertEquals(R.id.SettingsFragment, activity.nav().currentDestination!!.id)
        assertTrue(ShadowLog.getLogsForTag("Nav").any { it.msg == "Navigating to SettingsFragment" && it.type == Log.DEBUG })

        // Two overflow items are chosen in a row. The channel screen ends up directly above home,
        // not above help or settings, so each choice replaces the top screen instead of stacking
        // on it.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.nav_help))
        activity.onOptionsItemSelected(RoboMenuItem(R.id.nav_channel))
        settle(100)
        assertEquals(R.id.nav_channel, activity.nav().currentDestination!!.id)
        assertEquals(R.id.nav_home, activity.nav().previousBackStackEntry!!.destination.id)
    }

    @Test
    @Config(qualifiers = "w900dp")
    fun wideLayoutDrawerOpensScreensAndUpOpensIt() {
        val activity = launch()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        assertNull(activity.findViewById<BottomNavigationView>(R.id.bottom_nav_view))

        // the drawer slides as it is drawn
        val slide = { settle(1000) { drawer.computeScroll(); false } }
        // On the top-level screen, Up opens the drawer and reports it handled. slide's done lambda
        // calls computeScroll and returns false, so it runs the full second and the drawer's slide
        // finishes.
        assertTrue(activity.onSupportNavigateUp())
        slide()
        assertTrue(drawer.isOpen)

        // Choosing a drawer item navigates to it and closes the drawer.
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_help, 0)
        slide()
        assertEquals(R.id.nav_help, activity.nav().currentDestination!!.id)
        assertFalse(drawer.isOpen)
    }

    @Test
    fun appBarButtonOpensChannelNotificationsAndReopensIt() {
        val activity = launch()
        // The first click opens the channel notifications screen; the second comes while that
        // screen is already shown.
        activity.findViewById<android.view.View>(R.id.fab).performClick()
        activity.findViewById<android.view.View>(R.id.fab).performClick()
        settle(100)
        // the second click pops back to the screen, keeping it, and opens it once more
        assertEquals(R.id.nav_channelnotifications, activity.nav().currentDestination!!.id)
        assertEquals(R.id.nav_channelnotifications, activity.nav().previousBackStackEntry!!.destination.id)
    }

    @Test
    fun channelIdExtraOpensThatChannel() {
        // A CHANNEL_ID extra, the one a notification's tap carries, opens ChannelFragment for that
        // id, and its list holds only that channel.
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("CHANNEL_ID", 102L)
        val activity = launch(intent)
        val screen = activity.screen() as ChannelFragment
        settle { screen.adapter.itemCount == 1 }
        assertEquals(102L, screen.channelId)
        assertEquals(102L, screen.adapter.items.single().id)
    }

    @Test
    fun newerServerVersionOffersTheUpdate() {
        // With no stub property set, the reported version is newer than the app's, so the update
        // dialog appears by itself.
        val activity = launch()
        settle { dialog() != null }
        val dialog = dialog()!!
        assertEquals(activity.getString(R.string.update_title), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        assertEquals(activity.getString(R.string.update_message), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(100)
        // The permission request is also recorded as a started activity, so intents are drained
        // until the first other one, which should view the update page.
        val opened = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.action != "android.content.pm.action.REQUEST_PERMISSIONS" }
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://service.example/app?dev=android-phone", opened.dataString)
    }

    @Test
    fun sameOlderOrMissingVersionShowsNothing() {
        // From the ordering checked below, 1.2 equals the app's version and 1.1.9 is older, and
        // null makes the version fetch fail. In each case no dialog may appear within 1.5 s.
        for (reply in listOf("1.2", "1.1.9", null)) {
            // reset clears the latest dialog, so each round sees only a dialog of its own.
            ShadowDialog.reset()
            launch { if (reply == null) System.setProperty("stub.fail", "app-update-json") else System.setProperty("stub.version", reply) }
            settle(1500)
            assertNull(dialog())
        }
    }

    @Test
    fun versionSegmentsCompareAsNumbersAndPadWithZeros() {
        val activity = launch()
        settle { dialog() != null }
        // The start-up dialog is dismissed with its negative button before checkForUpdate is
        // called directly.
        dialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle(100)
        assertFalse(dialog()!!.isShowing)
        for ((server, offered) in listOf("1.10" to true, "1.2.0.1" to true, "1.2.0.0" to false, "1" to false, "" to false)) {
            ShadowDialog.reset()
            activity.checkForUpdate(server)
            // The server string is the assertion message, so a failure names its case.
            assertEquals(server, offered, dialog() != null)
        }
    }
}
