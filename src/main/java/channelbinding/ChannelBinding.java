/*
 * Keeps the layout root and the list as separate fields so code can use either name; since the
 * root is the list, both are typed RecyclerView.
 */
package channelbinding;

import androidx.recyclerview.widget.RecyclerView;

/** The views of fragment_channel, whose root is the list itself. */
public final class ChannelBinding {
    public final RecyclerView root;
    public final RecyclerView recyclerView;

    public ChannelBinding(RecyclerView root, RecyclerView recyclerView) {
        this.root = root;
        this.recyclerView = recyclerView;
    }
}
