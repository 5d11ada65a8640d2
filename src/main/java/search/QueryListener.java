/*
 * Queries the database on every keystroke and replaces the adapter's items with the result; an
 * empty query returns all channels, as DataLayerTest shows.
 */
package search;

import androidx.appcompat.widget.SearchView;

import live.matam.channels.ui.home.HomeFragment;

/** The home screen's search: each change of the text shows the channels that match it. */
public final class QueryListener implements SearchView.OnQueryTextListener {
    public final int kind;
    public final HomeFragment fragment;

    public QueryListener(int kind, HomeFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Returning false leaves a submit to SearchView's default handling.
        return false;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        fragment.adapter.setItems(fragment.dbHelper.searchChannels(newText));
        return true;
    }
}
