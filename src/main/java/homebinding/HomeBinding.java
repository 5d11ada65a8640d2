/*
 * Groups the home screen's root, channel list and search box so the fragment reaches each through
 * one object after inflation; arguments are positional.
 */
package homebinding;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

/** The views of fragment_home. */
public final class HomeBinding {
    public final ConstraintLayout root;
    public final RecyclerView recyclerView;
    public final SearchView searchView;

    public HomeBinding(ConstraintLayout root, RecyclerView recyclerView, SearchView searchView) {
        this.root = root;
        this.recyclerView = recyclerView;
        this.searchView = searchView;
    }
}
