package app.channels;

import android.os.Bundle;
import android.util.Log;

import g0.C_2;

import live.matam.channels.R;

public final class NavigationLogListener implements g0.k_2 {
    public NavigationLogListener() {
    }

    @Override
    public final void a(C_2 controller, g0.y_2 destination, Bundle arguments) {
        // Only the SettingsFragment destination is logged; every other destination is ignored.
        if (destination.j == R.id.SettingsFragment) {
            Log.d("Nav", "Navigating to SettingsFragment");
        }
    }
}
