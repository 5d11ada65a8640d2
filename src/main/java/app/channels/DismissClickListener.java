/*
 * Dialog button listener that dismisses the dialog it belongs to, whichever button was pressed.
 */
package app.channels;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public DismissClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
