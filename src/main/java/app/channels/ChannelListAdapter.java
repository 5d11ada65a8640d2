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
 * buttons, numbered 0 to 4 from topButton to lastButton.
 */
public final class ChannelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final FunctionReferenceImpl topFilter;
    public final FunctionReferenceImpl sideFilter;
    public final FunctionReferenceImpl bottomFilter;
    public final FunctionReferenceImpl extraFilter;
    public final FunctionReferenceImpl lastFilter;

    /**
     * Kept by reference, not copied, so later changes to the caller's list show up on the next
     * bind.
     */
    public ArrayList<Channel> items;

    public ChannelListAdapter(final ArrayList<Channel> items,
                              final ChannelDatabase dbHelper,
                              final Function1 topFilter,
                              final Function1 sideFilter,
                              final Function1 bottomFilter,
                              final Function1 extraFilter,
                              final Function1 lastFilter) {
        this.items = items;
        // Each parameter is cast when the adapter is built, so an argument of another type fails
        // here with ClassCastException.
        this.topFilter = (FunctionReferenceImpl) topFilter;
        this.sideFilter = (FunctionReferenceImpl) sideFilter;
        this.bottomFilter = (FunctionReferenceImpl) bottomFilter;
        this.extraFilter = (FunctionReferenceImpl) extraFilter;
        this.lastFilter = (FunctionReferenceImpl) lastFilter;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    /**
     * An empty link disables the button and greys it out; any other link enables it and removes
     * the filter. A null link throws NullPointerException.
     */
    public static void setButtonAvailable(ImageButton button, String isAvailableFilter, ColorMatrixColorFilter buttonDisabledColor) {
        if (isAvailableFilter.length() == 0) {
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
        ChannelViewHolder avh = (ChannelViewHolder) holder;
        Channel item = (Channel) this.items.get(position);
        ImageView ChannelLogoImageView = avh.logo;

        Context context = ChannelLogoImageView.getContext();
        // A failed load leaves the view empty.
        Glide.with(context).load(item.logoUrl).transform(new CircleCrop()).override(144, 144).into(ChannelLogoImageView);

        // Title example: name "News", primary "HD", secondary "EN" gives "News - HD / EN". Only
        // primary gives "News - HD", and neither gives "News". Null info fields throw.
        StringBuilder toShow = new StringBuilder();
        toShow.append(item.name);
        String previous = "";
        if (item.primaryInfo.length() > 0 && item.secondaryInfo.length() > 0) {
            previous = "" + " - " + item.primaryInfo + " / " + item.secondaryInfo;
        } else if (item.primaryInfo.length() > 0) {
            previous = "" + " - " + item.primaryInfo;
        } else if (item.secondaryInfo.length() > 0) {
            previous = "" + " - " + item.secondaryInfo;
        }
        toShow.append(previous);
        String title = toShow.toString();
        avh.title.setText(title);

        String subtitle = item.subtitle;
        avh.subtitle.setText(subtitle);

        // INVISIBLE keeps the badge's space, so the row layout does not shift. Resource 0 removes
        // the grey border that a recycled row may still carry.
        if (item.ls > 0) {
            avh.badge.setVisibility(View.VISIBLE);
            ChannelLogoImageView.setBackgroundResource(R.drawable.grey_border);
        } else {
            avh.badge.setVisibility(View.INVISIBLE);
            ChannelLogoImageView.setBackgroundResource(0);
        }

        // Saturation 0 turns the button icon greyscale; this is the only look a disabled button
        // gets.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter buttonDisabledColor = new ColorMatrixColorFilter(matrix);

        ImageButton b;
        // Listeners are set on every bind because holders are reused for other items. Index 0–4
        // must match the order of the links checked below.
        b = avh.topButton;
        b.setOnClickListener(new ChannelClickListener(
                this,
                item,
                0
        ));
        b = avh.sideButton;
        b.setOnClickListener(new ChannelClickListener(
                this,
                item,
                1
        ));
        b = avh.bottomButton;
        b.setOnClickListener(new ChannelClickListener(
                this,
                item,
                2
        ));
        b = avh.extraButton;
        b.setOnClickListener(new ChannelClickListener(
                this,
                item,
                3
        ));
        b = avh.lastButton;
        b.setOnClickListener(new ChannelClickListener(
                this,
                item,
                4
        ));

        ImageButton buttonRef;
        // An empty link disables its button, and a disabled view does not deliver clicks, so that
        // button's listener never runs.
        buttonRef = avh.topButton;
        setButtonAvailable(buttonRef, item.topLink, buttonDisabledColor);
        buttonRef = avh.sideButton;
        setButtonAvailable(buttonRef, item.sideLink, buttonDisabledColor);
        buttonRef = avh.bottomButton;
        setButtonAvailable(buttonRef, item.bottomLink, buttonDisabledColor);
        buttonRef = avh.extraButton;
        setButtonAvailable(buttonRef, item.extraLink, buttonDisabledColor);
        buttonRef = avh.lastButton;
        setButtonAvailable(buttonRef, item.lastLink, buttonDisabledColor);

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false, so the parent only supplies layout params and the view is
        // returned unattached.
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View layout = inflater
                .inflate(R.layout.channel_card,
                        viewGroup,
                        false);
        return new ChannelViewHolder(layout);
    }

    public final void setItems(ArrayList<Channel> _items) {
        // The list is swapped before notifyDataSetChanged() runs, so anything that call triggers reads the new
        // list.
        this.items = _items;
        notifyDataSetChanged();
    }
}
