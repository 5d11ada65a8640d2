/*
 * Shared start-up and looper helpers, so every test starts the app the same way. startApp prepares
 * the stub server and a test WorkManager, launch adds the activity start on top of it, and settle
 * runs the main looper for a bounded time. nav and screen reach the current navigation state.
 */
package live.matam.channels

import android.os.Looper
import android.util.Log
import androidx.work.Configuration
import androidx.work.testing.WorkManagerTestInitHelper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

/** Starts the stub server and a test WorkManager whose workers run on a background thread, as in the app. */
fun startApp() {
    StubServer.start()
    // The stub properties are cleared on each start, so settings from an earlier test or launch
    // never carry over; a test sets them after this, through launch's before block.
    System.clearProperty("stub.fail")
    System.clearProperty("stub.empty")
    System.clearProperty("stub.version")
    // A single-thread executor runs workers off the main thread, so worker code and main-looper
    // code interleave as they would in the app.
    val config = Configuration.Builder().setMinimumLoggingLevel(Log.DEBUG).setExecutor(java.util.concurrent.Executors.newSingleThreadExecutor()).build()
    WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(), config)
}

/** Runs the main looper (and so the app's coroutines on Dispatchers.Main) until done() or the time is up. */
fun settle(millis: Long = 10_000, done: () -> Boolean = { false }) {
    // Each pass advances the looper clock 20 ms, checks done, then sleeps 20 ms of real time so
    // background threads can progress. When time runs out it returns quietly, leaving the check to
    // the test's assertions; with the default done it always runs the full time.
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        if (done()) return
        Thread.sleep(20)
    }
}

/** Sets the active network's transports as ConnectivityManager reports them to the app. */
fun network(wifi: Boolean, cellular: Boolean) {
    val manager = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager::class.java)
    val capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
    // Transports not asked for are left out, so false for both gives an active network with no
    // transport.
    if (wifi) shadowOf(capabilities).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI)
    if (cellular) shadowOf(capabilities).addTransportType(android.net.NetworkCapabilities.TRANSPORT_CELLULAR)
    shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
}

/** Starts MainActivity as the launcher (or a notification's tap, with its intent) does. */
fun launch(intent: android.content.Intent? = null, before: () -> Unit = {}): MainActivity {
    startApp()
    // before runs after the stub properties are cleared and before the activity is created, so
    // whatever it sets is in place from onCreate on.
    before()
    val controller = if (intent == null) org.robolectric.Robolectric.buildActivity(MainActivity::class.java)
    else org.robolectric.Robolectric.buildActivity(MainActivity::class.java, intent)
    // setup takes the activity through create, start and resume, and the following 300 ms of
    // looper time lets start-up work run.
    return controller.setup().get().also { settle(300) }
}

fun MainActivity.nav() = androidx.navigation.Navigation.findNavController(this, R.id.nav_host_fragment_content_main)

/** The fragment the NavHostFragment shows now. */
fun MainActivity.screen(): androidx.fragment.app.Fragment =
    supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main)!!.childFragmentManager.primaryNavigationFragment!!
