/*
 * Ignores the clicked view and delegates entirely to MainActivity.resetNavigation, so any view
 * given this listener has the same effect.
 */
package clicks;

import android.view.View;

import live.matam.channels.MainActivity;

/** The app bar button: opens the channel-notifications screen. */
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public ClickHandler(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.resetNavigation();
    }
}
