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
    public final ImageButton topButton;
    public final ImageButton sideButton;
    public final ImageButton bottomButton;
    public final ImageButton extraButton;
    public final ImageButton lastButton;

    public ChannelViewHolder(View view) {
        super(view);
        title = view.findViewById(R.id.channel_title);
        notifyBox = view.findViewById(R.id.channel_notify);
        logo = view.findViewById(R.id.channel_logo);
        subtitle = view.findViewById(R.id.channel_subtitle);
        badge = view.findViewById(R.id.channel_badge);
        topButton = view.findViewById(R.id.button_instagram);
        sideButton = view.findViewById(R.id.button_twitter);
        bottomButton = view.findViewById(R.id.button_website);
        extraButton = view.findViewById(R.id.button_youtube_account);
        lastButton = view.findViewById(R.id.button_youtube_url);
    }
}
