/*
 * One instance serves one link button, fixed to a row's Channel and a button index; a click takes
 * that channel's matching link string and hands it to the adapter's callback field for that link.
 */
package app.channels;

import android.view.View;

import kotlin.jvm.functions.Function1;

/** A link button of a channel row: index 0 to 4 hands that link to the adapter's matching callback. */
public final class ChannelClickListener implements View.OnClickListener {
    public final ChannelListAdapter adapter;
    public final Channel item;
    public final int index;

    public ChannelClickListener(ChannelListAdapter adapter, Channel item, int index) {
        this.adapter = adapter;
        this.item = item;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        // Each adapter field is cast to Function1 only when clicked, so it must hold a
        // one-argument function or the click throws ClassCastException.
        switch (index) {
            case 0:
                ((Function1) adapter.instagramAccountClick).invoke(item.instagramAccount);
                break;
            case 1:
                ((Function1) adapter.twitterAccountClick).invoke(item.twitterAccount);
                break;
            case 2:
                ((Function1) adapter.websiteUrlClick).invoke(item.websiteUrl);
                break;
            case 3:
                ((Function1) adapter.youtubeAccountClick).invoke(item.youtubeAccount);
                break;
            // Index 4 and any index outside 0 to 3 land here and send youtubeUrl.
            default:
                ((Function1) adapter.youtubeUrlClick).invoke(item.youtubeUrl);
                break;
        }
    }
}
