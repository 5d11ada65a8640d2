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

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.fragment.NavHostFragment

import com.bumptech.glide.d
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView

import alert.DialogBuilder

import appcompat.AlertParams
import appcompat.CompatActivity
import appcompat.CompatDelegate
import appcompat.ContextAvailableHook
import appcompat.DecorActionBar
import appcompat.SavedStateHook
import appcompat.ToolbarBar

import clicks.ClickHandler

import core.DbHelper
import core.DestinationWatcher
import core.NavigateUpFallback
import core.NegativeClickListener
import core.PositiveClickListener
import core.StartupTask
import core.UpFallback

import coroutines.ScopeLauncher

import dispatch.MainThreadDispatcher

import fragments.FragmentHost
import fragments.NavItemListener

import holders.Quad

import nav.Destination
import nav.NavControl

import navbar.ContentBinding

import navui.ActionBarSync
import navui.ItemNavigator
import navui.MenuSyncListener

import notifycompat.ChannelCompat

import state.StateRegistry

import viewlookup.ViewFinder

import work.OneTimeRequest
import work.OneTimeRequestBuilder

import workruntime.WorkManagers

import java.lang.ref.WeakReference
import java.util.Arrays
import java.util.concurrent.TimeUnit

/**
 * Opens the screen for the CHANNEL_ID extra, if one is passed. Also requests notification
 * permission, creates the notification channel and schedules SetupNotificationsWorker, all on
 * every creation.
 */
class MainActivity : CompatActivity() {

    lateinit var binding: Quad
    lateinit var dbHelper: DbHelper
    @JvmField
    var appBarConfiguration: Quad? = null

    companion object {
        const val DEFAULT_ID = 0
    }
    /**
     * Runs during construction, so the saved-state provider and the context listener are both
     * registered before onCreate runs.
     */
    init {
        (savedStateController.registry as StateRegistry).registerProvider("androidx:appcompat", SavedStateHook(this))
        addContextAvailableListener(ContextAvailableHook(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflate the layout and look up the required views
        val view = layoutInflater.inflate(2131427356, null, false)
        val rootLayout = view as FrameLayout
        val appBarView = ViewFinder.findChild(view, 2131230812)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(2131230812)
            )
        // Holds the ID reported by the throw at the end. The success path returns early, so that
        // throw is reached only when the content view is missing (this ID) or the toolbar is
        // missing (switched below).
        var missingId = 2131230869
        val contentView = ViewFinder.findChild(appBarView, 2131230869)
        if (contentView != null) {
            val bottomNavView = ViewFinder.findChild(contentView, 2131230829) as BottomNavigationView?
            val contentFab = ViewFinder.findChild(contentView, 2131230930) as FloatingActionButton?
            if (ViewFinder.findChild(contentView, 2131231067) as FragmentContainerView? == null) {
                throw NullPointerException(
                    "Missing required view with ID: " + contentView.resources.getResourceName(2131231067)
                )
            }
            val contentNavView = ViewFinder.findChild(contentView, 2131231071) as NavigationView?
            val contentBinding = ContentBinding(bottomNavView)
            val appBarLayout = appBarView as CoordinatorLayout
            val fab = ViewFinder.findChild(appBarView, 2131230930) as FloatingActionButton?
            val toolbar = ViewFinder.findChild(appBarView, 2131231263) as Toolbar?
            if (toolbar != null) {
                // Only the toolbar is required here. The bottom navigation view, the floating
                // action buttons and both NavigationView lookups may be null and are null-checked
                // where they are used.
                val appBarBinding = Quad(contentBinding, fab, toolbar, 26)
                val drawerLayout = ViewFinder.findChild(view, 2131230910) as DrawerLayout?
                val drawerNavView = ViewFinder.findChild(view, 2131231071) as NavigationView?
                binding = Quad(rootLayout, appBarBinding, drawerLayout, drawerNavView)
                setContentView(rootLayout)

                // Extract CHANNEL_ID from Intent
                val channelId = intent.getLongExtra("CHANNEL_ID", DEFAULT_ID.toLong())
                dbHelper = DbHelper(this, "channels.db", null, 1)
                val sdkInt = Build.VERSION.SDK_INT
                // Check and request notification permissions for Android 13+
                if (sdkInt >= Build.VERSION_CODES.TIRAMISU &&
                    d.m(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                ) {
                    val permissions: Array<String?> = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
                    val skippedIndices = HashSet<Int>()
                    // A null or empty permission name throws IllegalArgumentException before any
                    // request is made.
                    if (TextUtils.isEmpty(permissions[0])) {
                        throw IllegalArgumentException(
                            "Permission request for permissions " + Arrays.toString(permissions) +
                                " must not contain null or empty values"
                        )
                    }
                    if (sdkInt < 33 && TextUtils.equals(permissions[0], Manifest.permission.POST_NOTIFICATIONS)) {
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
                        // The permission result is delivered with request code 1.
                        requestPermissions(permissions, 1)
                    }
                }

                // Create the notification channel for Android 8+
                if (sdkInt >= Build.VERSION_CODES.O) {
                    // Creating a channel whose ID already exists does not fail, so this can repeat
                    // on every launch.
                    ChannelCompat.prepare()
                    val channel: NotificationChannel = ChannelCompat.create()
                    val notificationManager = getSystemService(
                        NotificationManager::class.java
                    )
                    notificationManager.createNotificationChannel(channel)
                }

                for (data in dbHelper.getSettings()) {
                    if (data.key == "enable_notifications") {
                        val hasPermission = data.parsedValue() as Boolean
                    } else if (data.key == "enable_channels_notifications") {
                        val enableNotifications = data.parsedValue() as Boolean
                    }
                }

                // Create a one-time work request
                val enqueueRequest: OneTimeRequest =
                    (OneTimeRequestBuilder(SetupNotificationsWorker::class.java)
                        .setInitialDelay(15L, TimeUnit.SECONDS) as OneTimeRequestBuilder).build() as OneTimeRequest

                // Enqueue the work
                WorkManagers.getInstance(applicationContext).r(enqueueRequest)

                // Install the toolbar as the action bar
                val supportToolbar = (binding.nested as Quad).last as Toolbar
                // The toolbar becomes the action bar only when the delegate's host is an Activity.
                // If the window decor already supplies an action bar, this throws instead.
                val delegate = getCompatDelegate() as CompatDelegate
                if (delegate.host is Activity) {
                    delegate.ensureSubDecor()
                    val currentActionBar = delegate.actionBar
                    if (currentActionBar is DecorActionBar) {
                        throw IllegalStateException("This Activity already has an action bar supplied by the window decor. Do not request Window.FEATURE_SUPPORT_ACTION_BAR and set windowActionBar to false in your theme to use a Toolbar instead.")
                    }
                    delegate.menuInflater = null
                    currentActionBar?.X()
                    delegate.actionBar = null
                    val host = delegate.host
                    val toolbarActionBar = ToolbarBar(
                        supportToolbar,
                        if (host is Activity) host.title else delegate.title,
                        delegate.windowCallback
                    )
                    delegate.actionBar = toolbarActionBar
                    // Window menu callbacks go to the toolbar bar. invalidateOptionsMenu then
                    // rebuilds the menu against it.
                    delegate.windowCallback.menuCallback = toolbarActionBar.menuCallback
                    supportToolbar.setBackInvokedCallbackEnabled(true)
                    delegate.invalidateOptionsMenu()
                }

                val appBarFab = (binding.nested as Quad).middle as FloatingActionButton?
                appBarFab?.setOnClickListener(ClickHandler(4, this))

                // The !! throws NullPointerException if the container does not hold a
                // NavHostFragment.
                val navHostFragment = (fragmentController.host as FragmentHost).fragmentManager
                    .findFragmentById(2131231067) as NavHostFragment?
                val navController = navHostFragment!!.X.value as NavControl
                navController.addDestinationListener(DestinationWatcher())

                val itemNavView = binding.last as NavigationView?
                itemNavView?.setNavigationItemSelectedListener(ItemNavigator(navController))

                val drawerMenuView = binding.last as NavigationView?
                if (drawerMenuView != null) {
                    // No up arrow is shown on these drawer destinations. Navigating up from them
                    // opens the drawer instead.
                    val topLevelDestinations = setOf(
                        2131231065,
                        2131231068,
                        2131231062,
                        2131231061,
                        2131231069,
                        2131231060,
                        2131231064,
                        2131231070
                    )
                    val drawer = binding.middle as DrawerLayout?
                    val fallback = UpFallback.FOR_DRAWER
                    val destinationIds = HashSet<Int>()
                    destinationIds.addAll(topLevelDestinations)
                    val navigateUp = NavigateUpFallback(fallback)
                    // If a bottom navigation view also exists, this is overwritten below, so the
                    // bottom configuration wins.
                    val drawerConfiguration = Quad(destinationIds, drawer, navigateUp, 20)
                    appBarConfiguration = drawerConfiguration
                    navController.addDestinationListener(ActionBarSync(this, drawerConfiguration))
                    drawerMenuView.setNavigationItemSelectedListener(NavItemListener(navController, 1, drawerMenuView))
                    val reference = WeakReference(drawerMenuView)
                    // The view is held weakly so the controller's listener does not keep it alive
                    // after the activity is gone.
                    navController.addDestinationListener(MenuSyncListener(reference, navController, 0))
                }

                // binding.last is the same NavigationView used twice above. A NavigationView keeps
                // one selection listener, so this one replaces those.
                val selectionNavView = binding.last as NavigationView?
                selectionNavView?.setNavigationItemSelectedListener(NavItemListener(this, 2, navController))

                val navView = ((binding.nested as Quad).nested as ContentBinding).navBar
                if (navView != null) {
                    // Only these four destinations are top level for the bottom bar. They are a
                    // subset of the drawer's set.
                    val topLevelDestinations = setOf(2131231065, 2131231068, 2131231060, 2131231064)
                    val fallback = UpFallback.FOR_BOTTOM_NAV
                    val destinationIds = HashSet<Int>()
                    destinationIds.addAll(topLevelDestinations)
                    val navigateUp = NavigateUpFallback(fallback)
                    val bottomConfiguration = Quad(destinationIds, null, navigateUp, 20)
                    appBarConfiguration = bottomConfiguration
                    navController.addDestinationListener(ActionBarSync(this, bottomConfiguration))
                    navView.setOnItemSelectedListener(ItemNavigator(navController))
                    val reference = WeakReference(navView)
                    navController.addDestinationListener(MenuSyncListener(reference, navController, 1))
                }

                // If a channel id was passed in, open its destination
                if (channelId != DEFAULT_ID.toLong()) {
                    val bundle = Bundle().apply {
                        putLong("CHANNEL_ID", channelId)
                    }
                    navController.navigate(2131231061, bundle, null)
                }

                ScopeLauncher.launch(
                    ScopeLauncher.scopeOf(MainThreadDispatcher.dispatcher),
                    StartupTask(this, null)
                )
                return
            }
            missingId = 2131231263
        }
        throw NullPointerException(
            "Missing required view with ID: " + appBarView.resources.getResourceName(missingId)
        )
    }

    // Inflate the options menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val result = super.onCreateOptionsMenu(menu)

        // Only inflate the menu when there is no navigation drawer
        if (findViewById<NavigationView?>(2131231071) == null) {
            menuInflater.inflate(2131558402, menu)
        }
        return result
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The current entry is popped before navigating, so the target replaces the top instead of
        // stacking. For example, [A, B] becomes [A, C]. With a single entry [A], nothing is popped
        // and the stack becomes [A, C].
        when (item.itemId) {
            2131231070 -> {
                val navController = d.v(this@MainActivity)
                if (navController.previousEntry() != null) {
                    navController.popBackStack()
                }
                navController.navigate(2131231070, null, null)
            }

            2131231061 -> {
                val navController = d.v(this@MainActivity)
                if (navController.previousEntry() != null) {
                    navController.popBackStack()
                }
                navController.navigate(2131231061, null, null)
            }

            2131231062 -> {
                val navController = d.v(this@MainActivity)
                if (navController.previousEntry() != null) {
                    navController.popBackStack()
                }
                navController.navigate(2131231062, null, null)
            }
        }
        // The super result is returned even when an item was handled here.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Segments are compared as integers, so "1.10" is newer than "1.2". A non-numeric segment such
     * as "2-beta" throws NumberFormatException from toInt.
     */
    fun checkForUpdate(jsonVersion: String) {
        val appVersion = getString(2131820577)

        if (jsonVersion.isNotEmpty()) {
            // Split the versions into parts
            val appVersionParts = appVersion.split(".")
            val jsonVersionParts = jsonVersion.split(".")

            // Ensure both versions have the same length by appending zeros if necessary
            val maxLength = maxOf(appVersionParts.size, jsonVersionParts.size)
            // Padding with "0" makes "1.2" and "1.2.0" compare equal, so no dialog is shown for
            // them.
            val appVersionSegments = appVersionParts + List(maxLength - appVersionParts.size) { "0" }
            val jsonVersionSegments = jsonVersionParts + List(maxLength - jsonVersionParts.size) { "0" }

            // Compare the version parts
            var isUpdateAvailable = false
            for (i in 0 until maxLength) {
                val currentVersionPart = appVersionSegments[i].toInt()
                val jsonVersionPart = jsonVersionSegments[i].toInt()

                if (jsonVersionPart > currentVersionPart) {
                    isUpdateAvailable = true
                    // The first differing segment decides. If every segment is equal, the result
                    // stays false.
                    break // An update is available; exit the loop
                } else if (jsonVersionPart < currentVersionPart) {
                    isUpdateAvailable = false
                    break
                }
            }

            if (isUpdateAvailable) {
                val title = getString(2131820576)
                val message = getString(2131820575)

                // Create the dialog
                val dialogBuilder = DialogBuilder(this)
                val params = dialogBuilder.params as AlertParams
                params.title = title
                params.message = message
                params.positiveText = "OK"
                params.positiveListener = PositiveClickListener(this)
                params.negativeText = "Cancel"
                params.negativeListener = NegativeClickListener()

                // Show the dialog
                dialogBuilder.create().show()
            }

            Log.d("MainActivity", "Version: $jsonVersion")
        } else {
            Log.d("MainActivity", "Failed to fetch or parse version.")
        }
    }

    fun resetNavigation() {
        val m = d.v(this@MainActivity)
        val destination: Destination? = m.currentDestination()
        // When already on this destination, the stack is popped back to it first, without removing
        // it, and then it is navigated to again.
        if (destination?.id == 2131231070) {
            // Pop back to this destination, then navigate to it again
            m.popBackStackTo(2131231070, false)
            m.navigate(2131231070, null, null)
        } else {
            // Navigate to the destination normally
            m.navigate(2131231070, null, null)
        }
    }

}
