package app.help

import android.view.View
import android.widget.AdapterView
import app.channels.Country

/**
 * A null parent also throws, because the cast target is non-nullable.
 */
class CountrySelectionListener : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The selected item is only required to be a Country; nothing else happens here.
        val country = parent?.getItemAtPosition(position) as Country
    }

    /**
     * Clearing the selection is ignored.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
