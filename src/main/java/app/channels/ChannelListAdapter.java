package app.channels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.ArrayList;

import com.bumptech.glide.k_2;
import com.bumptech.glide.m_2;

import live.matam.channels.R;

import n0.B_2;
import n0.b0_2;

/**
 * Binds each Channel to a ChannelViewHolder row inflated from channel_card. Each row has five
 * buttons, numbered 0 to 4 from topButton to lastButton.
 */
public final class ChannelListAdapter extends B_2 {

    public final h2.f_2 topFilter;
    public final h2.f_2 sideFilter;
    public final h2.f_2 bottomFilter;
    public final h2.f_2 extraFilter;
    public final h2.f_2 lastFilter;

    /**
     * Kept by reference, not copied, so later changes to the caller's list show up on the next
     * bind.
     */
    public ArrayList<Channel> items;

    public ChannelListAdapter(final ArrayList<Channel> items,
                              final ChannelDatabase dbHelper,
                              final g2.l_2 topFilter,
                              final g2.l_2 sideFilter,
                              final g2.l_2 bottomFilter,
                              final g2.l_2 extraFilter,
                              final g2.l_2 lastFilter) {
        this.items = items;
        // Each parameter is cast when the adapter is built, so an argument of another type fails
        // here with ClassCastException.
        this.topFilter = (h2.f_2) topFilter;
        this.sideFilter = (h2.f_2) sideFilter;
        this.bottomFilter = (h2.f_2) bottomFilter;
        this.extraFilter = (h2.f_2) extraFilter;
        this.lastFilter = (h2.f_2) lastFilter;
    }

    @Override
    public final int a() {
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
    public final void d(b0_2 holder, int position) {
        // The holder must come from e(), and position must lie within items, or the cast or get()
        // throws.
        ChannelViewHolder avh = (ChannelViewHolder) holder;
        Channel item = (Channel) this.items.get(position);
        ImageView ChannelLogoImageView = avh.logo;

        Context context = ChannelLogoImageView.getContext();
        m1.f_2.c(context,
                "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
        m_2 requestManager = com.bumptech.glide.b_2.a(context).g.b(context);
        k_2 myCustomModelRequest = (k_2)
                new k_2(requestManager.c, requestManager, Drawable.class, requestManager.d_2)
                .v(item.logoUrl);
        myCustomModelRequest = (k_2) (
                (k_2) myCustomModelRequest
                        .n(new Z0.j_2()))
                        .g(144, 144);

        m1.n_2.a();
        ImageView.ScaleType scaleType = ChannelLogoImageView.getScaleType();
        i1.a_2 options = myCustomModelRequest;

        // Apply the view's scale type unless a transformation was already set
        if (!i1.a_2.e(myCustomModelRequest.c, 0x800)
                        && scaleType != null) {
            // CENTER_INSIDE and FIT_XY get identical settings, and the three FIT_* types share one
            // branch. Any other scale type leaves options as the unchanged request.
            switch (scaleType) {
                case CENTER_CROP:
                    options = myCustomModelRequest.clone().f(
                            Z0.o_2.d,
                            new Z0.h()
                    );
                    break;
                case CENTER_INSIDE:
                    options = myCustomModelRequest.clone().f(
                            Z0.o_2.c,
                            new Z0.i_2()
                    );
                    options.p = true;
                    break;
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                    options = myCustomModelRequest.clone().f(
                            Z0.o_2.b,
                            new Z0.v_2()
                    );
                    options.p = true;
                    break;
                case FIT_XY:
                    options = myCustomModelRequest.clone().f(
                            Z0.o_2.c,
                            new Z0.i_2()
                    );
                    options.p = true;
                    break;
                default:
                    // Do nothing.
            }
        }

        // This is the request object from before the switch, not options; both are passed together
        // at u().
        k_2 requestBuilder = myCustomModelRequest;
        Class transcodeClass = requestBuilder.t;

        // Mode 0 is used for a Bitmap transcode class and mode 1 for any Drawable subtype. Any
        // other class leaves target null and throws just below.
        j1.a_2 target =
            Bitmap.class.equals(transcodeClass) ? new j1.a_2(
                    ChannelLogoImageView,
                    0) :
                    (Drawable.class.isAssignableFrom(transcodeClass) ? new j1.a_2(
                            ChannelLogoImageView,
                            1) :
                            null);

        if (target == null) {
            throw new IllegalArgumentException("Unhandled class: " + transcodeClass + ", try .as*(Class).transcode(ResourceTranscoder)");
        }

        requestBuilder
                .u(target, options);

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
        if (item.badgeCount > 0) {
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
    public final b0_2 e(ViewGroup viewGroup, int i) {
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
        // The list is swapped before a.b() runs, so anything that call triggers reads the new
        // list.
        this.items = _items;
        a.b();
    }
}
