/*
 * Overrides both row builders so the closed selection and every drop-down row show the item's
 * countryName instead of ArrayAdapter's default toString text. ArrayAdapter still inflates or
 * reuses the row from the given layout, and the cast means that layout's root must be a TextView,
 * or both methods throw ClassCastException.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import app.channels.Country;

/** Lists countries by name in the help screen's spinner. */
public final class CountryAdapter extends ArrayAdapter<Country> {
    /**
     * Takes the layout before the context, the reverse of ArrayAdapter's own constructor order.
     */
    public CountryAdapter(int layout, Context context, List<Country> list) {
        super(context, layout, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).countryName);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).countryName);
        return view;
    }
}
