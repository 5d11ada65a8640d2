/*
 * Routes a drawer selection through NavigationUI, which navigates to the destination whose id
 * matches the menu item, then closes the drawer from its start edge.
 */
package fragments;

import android.view.MenuItem;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.navigation.NavigationView;

import live.matam.channels.MainActivity;

/** The drawer's items: opens the chosen screen and closes the drawer. */
public final class NavItemListener implements NavigationView.OnNavigationItemSelectedListener {
    public final MainActivity activity;
    public final int kind;
    public final NavController navController;

    public NavItemListener(MainActivity activity, int kind, NavController navController) {
        this.activity = activity;
        this.kind = kind;
        this.navController = navController;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        boolean handled = NavigationUI.onNavDestinationSelected(item, navController);
        // The drawer comes from the activity binding's untyped middle slot, so the cast is only
        // checked at runtime; when that slot is null, closing is skipped.
        DrawerLayout drawer = (DrawerLayout) activity.binding.middle;
        if (drawer != null) {
            drawer.closeDrawer(GravityCompat.START);
        }
        // Returning the navigation result marks the item selected only when a matching destination
        // was reached; the drawer closes either way.
        return handled;
    }
}
