/*
 * Hosts the app's single screen. onCreate inflates the layout by hand, checks that the app bar,
 * content area, nav host and toolbar exist, and groups the found views into nested Quad holders
 * that later steps read back. It then sets up notifications, schedules a delayed
 * SetupNotificationsWorker, wires the drawer and bottom navigation to one NavController, and opens
 * the channel screen when the launching intent carries a nonzero CHANNEL_ID, before starting an
 * update check on the main thread. appBarConfiguration is shared between onCreate, which sets it,
 * and onSupportNavigateUp, which reads it. checkForUpdate compares a fetched version string with
 * the bundled one and offers an update dialog, while the menu handlers and resetNavigation swap
 * destinations in place.
 */
package live.matam.channels

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.fragment.NavHostFragment

import androidx.core.content.ContextCompat
import androidx.navigation.Navigation
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView

import androidx.appcompat.app.AlertDialog

import androidx.appcompat.app.AppCompatActivity

import clicks.ClickHandler

import app.channels.ChannelDatabase
import app.channels.NavigationLogListener
import app.channels.DismissClickListener
import app.channels.AppLinkClickListener
import app.channels.UpdateVersionCheck

import kotlinx.coroutines.CoroutineScope

import kotlinx.coroutines.Dispatchers

import kotlinx.coroutines.launch
import fragments.NavItemListener

import holders.Quad

import androidx.navigation.NavDestination
import androidx.navigation.NavController

import navbar.ContentBinding

import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI

import androidx.work.OneTimeWorkRequest

import androidx.work.WorkManager

import java.util.Arrays
import java.util.concurrent.TimeUnit

class MainActivity : AppCompatActivity() {

    /**
     * Filled once in onCreate before setContentView. Later code reads the drawer layout from
     * middle, the drawer NavigationView from last and the inner holder from nested; in that inner
     * holder, middle is the app bar FAB, last is the toolbar and nested is the ContentBinding.
     */
    lateinit var binding: Quad
    /**
     * Opened in onCreate on channels.db with version 1, so reading it before onCreate would throw
     * the lateinit exception.
     */
    lateinit var dbHelper: ChannelDatabase
    /**
     * Null until onCreate finds a drawer or bottom navigation view. When both exist, the bottom
     * configuration is assigned later and overwrites the drawer one, so Up uses the bottom
     * navigation's top-level set.
     */
    @JvmField
    var appBarConfiguration: AppBarConfiguration? = null

    companion object {
        /**
         * Sentinel for no channel: onCreate reads CHANNEL_ID with this as the fallback and only
         * navigates when the value differs from it.
         */
        const val DEFAULT_ID = 0
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflate the layout and look up the required views
        val view = layoutInflater.inflate(R.layout.activity_main, null, false)
        // The root of activity_main is cast to FrameLayout, so a layout with any other root type
        // throws ClassCastException here.
        val rootLayout = view as FrameLayout
        val appBarView = view.findViewById<View>(R.id.app_bar_main)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.app_bar_main)
            )
        // Records which ID the final exception names. It stays content_main when the content view
        // is absent and becomes toolbar when only the toolbar is missing.
        var missingId = R.id.content_main
        val contentView = appBarView.findViewById<View>(R.id.content_main)
        if (contentView != null) {
            val bottomNavView = contentView.findViewById<View>(R.id.bottom_nav_view) as BottomNavigationView?
            val contentFab = contentView.findViewById<View>(R.id.fab) as FloatingActionButton?
            if (contentView.findViewById<View>(R.id.nav_host_fragment_content_main) as FragmentContainerView? == null) {
                // This only checks that the container is present; the NavHostFragment inside it is
                // fetched later through the fragment manager.
                throw NullPointerException(
                    "Missing required view with ID: " + contentView.resources.getResourceName(R.id.nav_host_fragment_content_main)
                )
            }
            val contentNavView = contentView.findViewById<View>(R.id.nav_view) as NavigationView?
            val contentBinding = ContentBinding(bottomNavView)
            val appBarLayout = appBarView as CoordinatorLayout
            val fab = appBarView.findViewById<View>(R.id.fab) as FloatingActionButton?
            val toolbar = appBarView.findViewById<View>(R.id.toolbar) as Toolbar?
            if (toolbar != null) {
                val appBarBinding = Quad(contentBinding, fab, toolbar, 26)
                val drawerLayout = view.findViewById<View>(R.id.drawer_layout) as DrawerLayout?
                val drawerNavView = view.findViewById<View>(R.id.nav_view) as NavigationView?
                binding = Quad(rootLayout, appBarBinding, drawerLayout, drawerNavView)
                // Runs only after every required view was found, so a missing view aborts onCreate
                // before anything is shown.
                setContentView(rootLayout)

                // Extract CHANNEL_ID from Intent
                val channelId = intent.getLongExtra("CHANNEL_ID", DEFAULT_ID.toLong())
                dbHelper = ChannelDatabase(this, "channels.db", null, 1)
                val sdkInt = Build.VERSION.SDK_INT
                // Check and request notification permissions for Android 13+
                if (sdkInt >= Build.VERSION_CODES.TIRAMISU &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                ) {
                    val permissions: Array<String?> = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
                    val skippedIndices = HashSet<Int>()
                    // Throws before any request is made if the permission array holds a null or
                    // empty entry.
                    if (TextUtils.isEmpty(permissions[0])) {
                        throw IllegalArgumentException(
                            "Permission request for permissions " + Arrays.toString(permissions) +
                                " must not contain null or empty values"
                        )
                    }
                    if (sdkInt < Build.VERSION_CODES.TIRAMISU && TextUtils.equals(permissions[0], Manifest.permission.POST_NOTIFICATIONS)) {
                        skippedIndices.add(0)
                    }
                    val skippedCount = skippedIndices.size
                    val filteredPermissions = if (skippedCount > 0) arrayOfNulls<String>(1 - skippedCount) else permissions
                    if (skippedCount > 0) {
                        if (skippedCount != 1) {
                            if (!skippedIndices.contains(0)) {
                                filteredPermissions[0] = permissions[0]
                            }
                            requestPermissions(permissions, 1)
                        }
                    } else {
                        // With nothing skipped, the whole array is requested using request code 1.
                        requestPermissions(permissions, 1)
                    }
                }

                // Create the notification channel for Android 8+
                if (sdkInt >= Build.VERSION_CODES.O) {
                    // Uses the same ID as the channel MyWorker posts to. Android keeps a user's
                    // changes to an existing channel when it is created again with the same ID, so
                    // repeating this on each launch only refreshes its name and description.
                    val channel = NotificationChannel("default_channel", "Default Channel", NotificationManager.IMPORTANCE_DEFAULT)
                    channel.description = "Default Channel for App Notifications"
                    val notificationManager = getSystemService(
                        NotificationManager::class.java
                    )
                    notificationManager.createNotificationChannel(channel)
                }

                for (data in dbHelper.getSettings()) {
                    if (data.configName == "enable_notifications") {
                        val hasPermission = data.getTypedValue() as Boolean
                    } else if (data.configName == "enable_channels_notifications") {
                        val enableNotifications = data.getTypedValue() as Boolean
                    }
                }

                // Create a one-time work request
                val enqueueRequest: OneTimeWorkRequest =
                    OneTimeWorkRequest.Builder(SetupNotificationsWorker::class.java)
                        .setInitialDelay(15L, TimeUnit.SECONDS).build()

                // Enqueue the work
                WorkManager.getInstance(applicationContext).enqueue(enqueueRequest)

                // Install the toolbar as the action bar
                val supportToolbar = (binding.nested as Quad).last as Toolbar
                // Must run before setupActionBarWithNavController below, which drives the title
                // and Up icon of this action bar.
                setSupportActionBar(supportToolbar)

                val appBarFab = (binding.nested as Quad).middle as FloatingActionButton?
                appBarFab?.setOnClickListener(ClickHandler(4, this))

                val navHostFragment = supportFragmentManager
                    .findFragmentById(R.id.nav_host_fragment_content_main) as NavHostFragment?
                val navController = navHostFragment!!.navController
                navController.addOnDestinationChangedListener(NavigationLogListener())

                // The drawer NavigationView is wired three times: plainly here, with the drawer
                // configuration below, and finally by setNavigationItemSelectedListener with
                // NavItemListener. Because that last call replaces the listener set here,
                // NavItemListener is the one that handles item taps.
                val itemNavView = binding.last as NavigationView?
                itemNavView?.let { NavigationUI.setupWithNavController(it, navController) }

                val drawerMenuView = binding.last as NavigationView?
                if (drawerMenuView != null) {
                    // Destinations in this set count as top-level, so Up on them opens the drawer
                    // instead of going back.
                    val topLevelDestinations = setOf(
                        R.id.nav_home,
                        R.id.SettingsFragment,
                        R.id.nav_help,
                        R.id.nav_channel,
                        2131231069,
                        R.id.nav_about,
                        2131231064,
                        R.id.nav_channelnotifications
                    )
                    val drawer = binding.middle as DrawerLayout?
                    val destinationIds = HashSet<Int>()
                    destinationIds.addAll(topLevelDestinations)
                    val drawerConfiguration = AppBarConfiguration.Builder(destinationIds).setOpenableLayout(drawer).build()
                    appBarConfiguration = drawerConfiguration
                    NavigationUI.setupActionBarWithNavController(this, navController, drawerConfiguration)
                    NavigationUI.setupWithNavController(drawerMenuView, navController)
                }

                val selectionNavView = binding.last as NavigationView?
                selectionNavView?.setNavigationItemSelectedListener(NavItemListener(this, 2, navController))

                // navBar comes from the ContentBinding built from bottom_nav_view and is null when
                // the layout has none.
                val navView = ((binding.nested as Quad).nested as ContentBinding).navBar
                if (navView != null) {
                    // This top-level set is smaller than the drawer's. Because it is assigned
                    // after the drawer one, it replaces appBarConfiguration and is applied to the
                    // action bar again.
                    val topLevelDestinations = setOf(R.id.nav_home, R.id.SettingsFragment, R.id.nav_about, 2131231064)
                    val destinationIds = HashSet<Int>()
                    destinationIds.addAll(topLevelDestinations)
                    val bottomConfiguration = AppBarConfiguration.Builder(destinationIds).build()
                    appBarConfiguration = bottomConfiguration
                    NavigationUI.setupActionBarWithNavController(this, navController, bottomConfiguration)
                    NavigationUI.setupWithNavController(navView, navController)
                }

                // If a channel id was passed in, open its destination
                if (channelId != DEFAULT_ID.toLong()) {
                    val bundle = Bundle().apply {
                        putLong("CHANNEL_ID", channelId)
                    }
                    navController.navigate(R.id.nav_channel, bundle, null)
                }

                // Launching on the main dispatcher queues the check, so it starts only after
                // onCreate has finished wiring navigation.
                CoroutineScope(Dispatchers.Main).launch {
                    UpdateVersionCheck(this@MainActivity).invoke()
                }
                return
            }
            // Reached only when the content view exists but the toolbar does not, so the throw
            // below names the toolbar.
            missingId = R.id.toolbar
        }
        throw NullPointerException(
            "Missing required view with ID: " + appBarView.resources.getResourceName(missingId)
        )
    }

    // Inflate the options menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val result = super.onCreateOptionsMenu(menu)

        // Only inflate the menu when there is no navigation drawer
        if (findViewById<NavigationView?>(R.id.nav_view) == null) {
            // The main menu is inflated only when the layout has no nav_view, so layouts with a
            // drawer get no options menu. super's result is returned unchanged either way.
            menuInflater.inflate(R.menu.main, menu)
        }
        return result
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Each of these three cases first pops the current entry when another lies beneath it
            // and then navigates, so the new screen replaces the current one instead of stacking
            // on it. On the start destination nothing is popped.
            R.id.nav_channelnotifications -> {
                val navController = Navigation.findNavController(this@MainActivity, R.id.nav_host_fragment_content_main)
                if (navController.previousBackStackEntry != null) {
                    navController.popBackStack()
                }
                navController.navigate(R.id.nav_channelnotifications, null, null)
            }

            R.id.nav_channel -> {
                val navController = Navigation.findNavController(this@MainActivity, R.id.nav_host_fragment_content_main)
                if (navController.previousBackStackEntry != null) {
                    navController.popBackStack()
                }
                navController.navigate(R.id.nav_channel, null, null)
            }

            R.id.nav_help -> {
                val navController = Navigation.findNavController(this@MainActivity, R.id.nav_host_fragment_content_main)
                if (navController.previousBackStackEntry != null) {
                    navController.popBackStack()
                }
                navController.navigate(R.id.nav_help, null, null)
            }
        }
        // super is called for every item, including the three handled above, and its result is
        // returned.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Compares dotted version strings as numbers, segment by segment, after padding the shorter
     * one with zeros. Example: app 1.2 and fetched 1.2.1 become 1.2.0 and 1.2.1, and the third
     * segment 1 > 0 shows the dialog. App 1.10 against fetched 1.9 stops at 9 < 10 with no dialog,
     * and equal versions run through the loop without a break, leaving the flag false.
     */
    fun checkForUpdate(jsonVersion: String) {
        val appVersion = getString(R.string.app_version)

        if (jsonVersion.isNotEmpty()) {
            // Split the versions into parts
            val appVersionParts = appVersion.split(".")
            val jsonVersionParts = jsonVersion.split(".")

            // Ensure both versions have the same length by appending zeros if necessary
            val maxLength = maxOf(appVersionParts.size, jsonVersionParts.size)
            val appVersionSegments = appVersionParts + List(maxLength - appVersionParts.size) { "0" }
            val jsonVersionSegments = jsonVersionParts + List(maxLength - jsonVersionParts.size) { "0" }

            // Compare the version parts
            var isUpdateAvailable = false
            for (i in 0 until maxLength) {
                // toInt throws NumberFormatException on any segment that is not a plain integer,
                // such as 2-beta, and nothing in this method catches it.
                val currentVersionPart = appVersionSegments[i].toInt()
                val jsonVersionPart = jsonVersionSegments[i].toInt()

                if (jsonVersionPart > currentVersionPart) {
                    isUpdateAvailable = true
                    break // An update is available; exit the loop
                } else if (jsonVersionPart < currentVersionPart) {
                    isUpdateAvailable = false
                    break
                }
            }

            if (isUpdateAvailable) {
                val title = getString(R.string.update_title)
                val message = getString(R.string.update_message)

                // Create the dialog
                val dialogBuilder = AlertDialog.Builder(this)
                dialogBuilder.setTitle(title)
                dialogBuilder.setMessage(message)
                dialogBuilder.setPositiveButton("OK", AppLinkClickListener(this))
                dialogBuilder.setNegativeButton("Cancel", DismissClickListener())

                // Show the dialog
                dialogBuilder.create().show()
            }

            // Logged whether or not an update was offered. Only an empty string takes the failure
            // branch below.
            Log.d("MainActivity", "Version: $jsonVersion")
        } else {
            Log.d("MainActivity", "Failed to fetch or parse version.")
        }
    }

    // Up opens the drawer on its top-level screens and goes back elsewhere.
    override fun onSupportNavigateUp(): Boolean {
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_main)
        return appBarConfiguration?.let { NavigationUI.navigateUp(navController, it) } == true || super.onSupportNavigateUp()
    }

    /**
     * When the current destination is already nav_channelnotifications, popBackStack with
     * inclusive false removes everything above its newest entry but keeps that entry, and navigate
     * then pushes a fresh copy, so the screen is rebuilt. From any other destination, navigate
     * simply pushes it on top.
     */
    fun resetNavigation() {
        val navController = Navigation.findNavController(this@MainActivity, R.id.nav_host_fragment_content_main)
        val destination: NavDestination? = navController.currentDestination
        if (destination?.id == R.id.nav_channelnotifications) {
            // Pop back to this destination, then navigate to it again
            navController.popBackStack(R.id.nav_channelnotifications, false)
            navController.navigate(R.id.nav_channelnotifications, null, null)
        } else {
            // Navigate to the destination normally
            navController.navigate(R.id.nav_channelnotifications, null, null)
        }
    }

}
