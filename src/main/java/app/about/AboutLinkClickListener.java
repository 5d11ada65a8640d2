/*
 * Opens a web page when an about-screen link is clicked. The link type is fixed at construction
 * and picks one of two addresses, the privacy policy or the terms of service. The fragment then
 * launches a VIEW intent for that address.
 */
package app.about;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import live.matam.channels.ui.about.AboutFragment;

public final class AboutLinkClickListener implements View.OnClickListener {

    // Selects which page the click opens.
    public final int linkType;

    public final AboutFragment fragment;

    /**
     * The link type is stored as given with no range check, so any unexpected value falls through
     * to the default branch in onClick.
     */
    public AboutLinkClickListener(AboutFragment fragment, int linkType) {
        this.linkType = linkType;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Types 0 and 2 both open the privacy policy page. Type 1 and any other value, negatives
        // included, open the terms of service page.
        switch (this.linkType) {
            case 0: {
                fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://app.example/?page=app-privacy-policy")));
                return;
            }
            case 1: {
                fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://app.example/?page=app-terms-of-service")));
                return;
            }
            case 2: {
                fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://app.example/?page=app-privacy-policy")));
                return;
            }
            default: {
                fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://app.example/?page=app-terms-of-service")));
                return;
            }
        }
    }
}
