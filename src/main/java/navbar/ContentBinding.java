/*
 * Because navBar can be null, code using it must check before attaching listeners or menus.
 */
package navbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/** The views of content_main that MainActivity uses: the bottom bar, which wide screens lack. */
public final class ContentBinding {
    public final BottomNavigationView navBar;

    public ContentBinding(BottomNavigationView navBar) {
        this.navBar = navBar;
    }
}
