/*
 * RecyclerView adapter that shows a list of Channel records, one inflated row per item.
 * onCreateViewHolder inflates a row and onBindViewHolder fills it: a logo loaded through Glide, a
 * title built from name, country and city, a live badge, and five buttons. Each button gets a
 * fresh ChannelClickListener and is enabled or greyed by whether its link string is empty. The
 * five click handlers and the item list are held as fields, and setItems swaps the list and asks
 * for a full redraw.
 */
package app.channels;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.ArrayList;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import live.matam.channels.R;

import androidx.recyclerview.widget.RecyclerView;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Binds each Channel to a ChannelViewHolder row inflated from channel_card. Each row has five
 * buttons, numbered 0 to 4 from instagramButton to youtubeUrlButton.
 */
public final class ChannelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Click handlers passed in as Kotlin function objects; the constructor casts each one to
     * FunctionReferenceImpl, so a handler of any other Function1 type throws ClassCastException
     * there.
     */
    public final FunctionReferenceImpl instagramAccountClick;
    public final FunctionReferenceImpl twitterAccountClick;
    public final FunctionReferenceImpl websiteUrlClick;
    public final FunctionReferenceImpl youtubeAccountClick;
    public final FunctionReferenceImpl youtubeUrlClick;

    /**
     * Current rows: getItemCount and onBindViewHolder read it by index, and setItems replaces it.
     */
    public ArrayList<Channel> items;

    public ChannelListAdapter(final ArrayList<Channel> items,
                              final ChannelDatabase dbHelper,
                              final Function1 instagramAccountClick,
                              final Function1 twitterAccountClick,
                              final Function1 websiteUrlClick,
                              final Function1 youtubeAccountClick,
                              final Function1 youtubeUrlClick) {
        this.items = items;
        this.instagramAccountClick = (FunctionReferenceImpl) instagramAccountClick;
        this.twitterAccountClick = (FunctionReferenceImpl) twitterAccountClick;
        this.websiteUrlClick = (FunctionReferenceImpl) websiteUrlClick;
        this.youtubeAccountClick = (FunctionReferenceImpl) youtubeAccountClick;
        this.youtubeUrlClick = (FunctionReferenceImpl) youtubeUrlClick;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    /**
     * An empty link disables the button and applies the grey filter; any other link re-enables it
     * and removes the filter, which a recycled row may still carry. A null link throws on
     * length().
     */
    public static void setButtonAvailable(ImageButton button, String link, ColorMatrixColorFilter buttonDisabledColor) {
        if (link.length() == 0) {
            button.setEnabled(false);
            button.setColorFilter(buttonDisabledColor);
        } else {
            button.setEnabled(true);
            button.clearColorFilter();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder must come from onCreateViewHolder(), and position must lie within items, or the cast or get()
        // throws.
        ChannelViewHolder viewHolder = (ChannelViewHolder) holder;
        Channel item = this.items.get(position);
        ImageView logoImageView = viewHolder.logo;

        Context context = logoImageView.getContext();
        // A failed load leaves the view empty.
        Glide.with(context).load(item.logoUrl).transform(new CircleCrop()).override(144, 144).into(logoImageView);

        // Example: name "A", country "B" and city "C" give "A - B / C"; with only the city the
        // title is "A - C", and with neither it is just "A".
        StringBuilder toShow = new StringBuilder();
        toShow.append(item.name);
        String suffix = "";
        if (item.country.length() > 0 && item.city.length() > 0) {
            suffix = "" + " - " + item.country + " / " + item.city;
        } else if (item.country.length() > 0) {
            suffix = "" + " - " + item.country;
        } else if (item.city.length() > 0) {
            suffix = "" + " - " + item.city;
        }
        toShow.append(suffix);
        String title = toShow.toString();
        viewHolder.title.setText(title);

        String subtitle = item.subtitle;
        viewHolder.subtitle.setText(subtitle);

        // Any positive liveStatus shows the badge and the grey border, and otherwise both are
        // cleared, because a recycled row may still hold them from an earlier live item. INVISIBLE
        // keeps the badge's space in the layout.
        if (item.liveStatus > 0) {
            viewHolder.badge.setVisibility(View.VISIBLE);
            logoImageView.setBackgroundResource(R.drawable.grey_border);
        } else {
            viewHolder.badge.setVisibility(View.INVISIBLE);
            logoImageView.setBackgroundResource(0);
        }

        // Saturation 0 gives a greyscale filter, built anew on each bind and shared by the five
        // buttons below.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter buttonDisabledColor = new ColorMatrixColorFilter(matrix);

        // Every bind sets new listeners, replacing those left from the row's previous item; each
        // listener gets this adapter, the item and the button number.
        ImageButton button;
        button = viewHolder.instagramButton;
        button.setOnClickListener(new ChannelClickListener(
                this,
                item,
                0
        ));
        button = viewHolder.twitterButton;
        button.setOnClickListener(new ChannelClickListener(
                this,
                item,
                1
        ));
        button = viewHolder.websiteButton;
        button.setOnClickListener(new ChannelClickListener(
                this,
                item,
                2
        ));
        button = viewHolder.youtubeAccountButton;
        button.setOnClickListener(new ChannelClickListener(
                this,
                item,
                3
        ));
        button = viewHolder.youtubeUrlButton;
        button.setOnClickListener(new ChannelClickListener(
                this,
                item,
                4
        ));

        // Listeners are set even on buttons that setButtonAvailable then disables, and a disabled
        // button delivers no clicks.
        ImageButton buttonRef;
        buttonRef = viewHolder.instagramButton;
        setButtonAvailable(buttonRef, item.instagramAccount, buttonDisabledColor);
        buttonRef = viewHolder.twitterButton;
        setButtonAvailable(buttonRef, item.twitterAccount, buttonDisabledColor);
        buttonRef = viewHolder.websiteButton;
        setButtonAvailable(buttonRef, item.websiteUrl, buttonDisabledColor);
        buttonRef = viewHolder.youtubeAccountButton;
        setButtonAvailable(buttonRef, item.youtubeAccount, buttonDisabledColor);
        buttonRef = viewHolder.youtubeUrlButton;
        setButtonAvailable(buttonRef, item.youtubeUrl, buttonDisabledColor);

    }

    /**
     * The row is inflated with attachToRoot false because RecyclerView adds it to the parent
     * itself; every row comes from the same layout whatever i is.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View layout = inflater
                .inflate(R.layout.channel_card,
                        viewGroup,
                        false);
        return new ChannelViewHolder(layout);
    }

    public final void setItems(ArrayList<Channel> newItems) {
        // The list is swapped before notifyDataSetChanged() runs, so anything that call triggers reads the new
        // list.
        this.items = newItems;
        notifyDataSetChanged();
    }
}
