/*
 * Dialog button listener that, on any click, starts a view intent for a fixed web address from the
 * held activity, so the platform picks the handler; the dialog and the button index are ignored.
 */
package app.channels;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import live.matam.channels.MainActivity;

public final class AppLinkClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public AppLinkClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Context context = this.activity;
        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://service.example/app?dev=android-phone")));
    }
}
