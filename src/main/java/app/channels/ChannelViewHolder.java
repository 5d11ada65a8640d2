/*
 * Looks up every view id once when the holder is built, so binding a recycled row only reads these
 * fields. One holder type serves both row layouts and the inflated layout decides which fields are
 * filled, so binding code must null-check views that only one layout has, such as notifyBox or the
 * link buttons.
 */
package app.channels;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import live.matam.channels.R;

/**
 * Holds the views of either row layout: channel_card (logo, texts, badge, five link buttons) or
 * item_channel_selection (title and notify box). Views the row does not have stay null.
 */
public final class ChannelViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final CheckBox notifyBox;
    public final ImageView logo;
    public final TextView subtitle;
    public final TextView badge;
    public final ImageButton instagramButton;
    public final ImageButton twitterButton;
    public final ImageButton websiteButton;
    public final ImageButton youtubeAccountButton;
    public final ImageButton youtubeUrlButton;

    /**
     * findViewById walks the row's subtree on every call, which is why each result is cached in a
     * field here.
     */
    public ChannelViewHolder(View view) {
        super(view);
        title = view.findViewById(R.id.channel_title);
        notifyBox = view.findViewById(R.id.channel_notify);
        logo = view.findViewById(R.id.channel_logo);
        subtitle = view.findViewById(R.id.channel_subtitle);
        badge = view.findViewById(R.id.channel_badge);
        instagramButton = view.findViewById(R.id.button_instagram);
        twitterButton = view.findViewById(R.id.button_twitter);
        websiteButton = view.findViewById(R.id.button_website);
        youtubeAccountButton = view.findViewById(R.id.button_youtube_account);
        youtubeUrlButton = view.findViewById(R.id.button_youtube_url);
    }
}
