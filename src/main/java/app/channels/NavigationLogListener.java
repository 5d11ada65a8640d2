/*
 * Navigation listener that writes a debug log line under the tag "Nav" only when the new
 * destination is the SettingsFragment id; every other destination is ignored.
 */
package app.channels;

import android.os.Bundle;
import android.util.Log;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import live.matam.channels.R;

public final class NavigationLogListener implements NavController.OnDestinationChangedListener {
    public NavigationLogListener() {
    }

    @Override
    public final void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
        if (destination.getId() == R.id.SettingsFragment) {
            Log.d("Nav", "Navigating to SettingsFragment");
        }
    }
}
